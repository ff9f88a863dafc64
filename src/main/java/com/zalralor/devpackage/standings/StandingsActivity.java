/*
 * Screen that shows two standings tables and a large progress indicator, acting as the view side
 * of an MVP pair with StandingsPresenter. onCreate inflates the layout, binds the views and styles
 * the root. The presenter then pushes Table data into the two table setters and switches the
 * progress view on and off. injectDependencies relies on component being set, and createPresenter
 * is where that assignment happens.
 */
package com.zalralor.devpackage.standings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Table;
import com.zalralor.views.TableView;

public class StandingsActivity extends BaseMvpActivity<StandingsView, StandingsPresenter> implements StandingsView {

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, StandingsActivity.class));
    }

    @BindView(R.id.layout_root) LinearLayout mLayoutRoot;
    @BindView(R.id.table_pacific_devision) TableView mTablePacific;
    @BindView(R.id.table_western_conference) TableView mTableWestern;
    @BindView(R.id.progress_component_large) RelativeLayout mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standings);
        // Binding must come after setContentView so the ids resolve, and mLayoutRoot is used on
        // the very next line.
        ButterKnife.bind(this);
        ViewBuilder.backgroundStyle(mLayoutRoot);
    }

    @Override
    protected void injectDependencies() {
        component.inject(this);
    }

    @Override
    public StandingsPresenter createPresenter() {
        // Casts the application context to App, so this fails if the application is any other
        // class.
        component = ((App) getApplicationContext()).getComponent();
        return component.standingsPresenter();
    }

    @Override
    public void setFirstTable(Table table) {
        // Each call builds a new StandingsAdapter from the table's matrix and highlighted rows,
        // replacing whatever the table showed before.
        mTablePacific.setData(table.getTitle(), new StandingsAdapter(this, table.getMatrix(), table.getHighlighted()));
    }

    @Override
    public void setSecondTable(Table table) {
        mTableWestern.setData(table.getTitle(), new StandingsAdapter(this, table.getMatrix(), table.getHighlighted()));
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        // The null check lets this be called while the views are unbound, and in that case the
        // call does nothing.
        if (mProgress != null) mProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
