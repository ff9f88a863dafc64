/*
 * Screen that shows a players table, a goalies table and a progress indicator, serving as the
 * StatisticsView that a StatisticsPresenter drives. The presenter comes from the App component. It
 * fills the bound views through setFirstTable, setSecondTable and setProgressVisibility.
 */
package com.zalralor.devpackage.statistics;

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

public class StatisticsActivity extends BaseMvpActivity<StatisticsView, StatisticsPresenter>
        implements StatisticsView {

    @BindView(R.id.layout_root)
    LinearLayout mLayoutRoot;
    @BindView(R.id.table_players)
    TableView mTablePlayers;
    @BindView(R.id.table_goalies)
    TableView mTableGoalies;
    @BindView(R.id.progress_component_large)
    RelativeLayout mProgress;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, StatisticsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);
        // Binding has to follow setContentView so the ids can be found. It has to precede
        // backgroundStyle, which reads mLayoutRoot.
        ButterKnife.bind(this);
        ViewBuilder.backgroundStyle(mLayoutRoot);
    }

    @Override
    protected void injectDependencies() {
        // Dereferences the component field that createPresenter assigns.
        component.inject(this);
    }

    @Override
    public StatisticsPresenter createPresenter() {
        component = ((App) getApplicationContext()).getComponent();
        return component.statisticsPresenter();
    }

    @Override
    public void setFirstTable(Table table) {
        // Builds a new adapter over table.getMatrix() on each call and gives it to the view
        // together with the title.
        mTablePlayers.setData(table.getTitle(),new PlayersStatisticsAdapter(this, table.getMatrix()));
    }

    @Override
    public void setSecondTable(Table table) {
        mTableGoalies.setData(table.getTitle(),new GoaliesStatisticsAdapter(this, table.getMatrix()));
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        // Skips the change when mProgress is not bound, for instance after unbind has set it to
        // null.
        if (mProgress != null) {
            mProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
