/*
 * Lists the features fetched for the current category and opens a feature's link when it is
 * tapped. onCreate sets up the toolbar, the ad network and a RecyclerView, then getFeatures
 * requests fresh data with this activity as the listener. onDataReady and onDataError post
 * runnables to the base class handler, which either fill the list or show an empty view. The
 * activity's items list is the same instance the adapter displays, so click positions map directly
 * to rows.
 */
package com.zalralor.devpackage.features;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class FeaturesActivity extends BaseActivity implements FeaturesListAdapter.ItemClickListener {

    public static final String TAG = FeaturesActivity.class.getName();

    private FeaturesListAdapter listAdapter;
    /**
     * This list is handed to the adapter by reference in dataReady and becomes its backing list.
     * For that reason it is refilled in place rather than replaced.
     */
    private List<DataRow> items = new ArrayList<>();
    private RelativeLayout progress;
    private RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_with_toolbar);
        GATrackingHelper.trackScreen(GAScreen.FEATURES);
        // Falls back to the features string when no title was supplied.
        title = TextUtils.isEmpty(title) ? getString(R.string.features) : title;

        configToolBar();
        initAdNetwork();

        ViewBuilder.windowBackground(findViewById(R.id.content));
        ViewBuilder.setElevation(toolbar);
        progress = findViewById(R.id.progress_component_large);
        listAdapter = new FeaturesListAdapter(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(listAdapter);

        getFeatures();
    }

    private void getFeatures() {
        progress.setVisibility(View.VISIBLE);
        // Stores the URL in serviceUrl and always requests fresh data for the category.
        serviceUrl = confMan.getFeaturesUrl(categoryId);
        DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FEATURES, this);
    }

    private void showEmptyView() {
        // Lazy setup: the container is found and styled only on the first call, and later calls
        // just make it visible again.
        if (emptyView == null) {
            emptyView = findViewById(R.id.container);
            Drawable drawable = ThemeManager.FACTORY.newTransparentDrawable();
            emptyView.setBackground(drawable);
            int textColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
            TextView title = findViewById(R.id.title);
            title.setText(getString(R.string.empty_content_title));
            title.setTextColor(textColor);
            TextView body = findViewById(R.id.body);
            body.setText(getString(R.string.empty_content_body));
            body.setTextColor(textColor);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            // A failed load hides the spinner and shows the empty view with the generic
            // empty-content text.
            progress.setVisibility(View.GONE);
            showEmptyView();
        }
    };

    @Override
    public void onDataReady(Object data) {
        dataReady.setData(data);
        handler.post(dataReady);
    }

    private DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            FeaturesModel model = (FeaturesModel) data;
            // clear and addAll keep the list instance the adapter holds, so the adapter rows and
            // the onItemClick positions stay aligned.
            items.clear();
            items.addAll(model.getData());
            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            // An ad is requested only when at least one feature arrived. An empty list shows the
            // empty view instead.
            if (Utils.isEmpty(items)) {
                showEmptyView();
            } else {
                requestAd();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both runnables are disabled before teardown, since a response can still post either of
        // them to the handler afterwards.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        GATrackingHelper.trackFeaturesSelectItem();
        DataRow item = items.get(position);
        // A row without a simple URL does nothing on tap apart from the tracking event above.
        if (item.getValue(R.string.K_SIMPLE_URL) != null) {
            String simpleURL = item.getValue(R.string.K_SIMPLE_URL);
            new LaunchActionHelper(this, simpleURL, AppSections.FEATURES, "").run();
        }
    }

}
