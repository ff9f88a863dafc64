/*
 * Shows the detail of one feature as a header image above a list of category rows. onCreate styles
 * the screen, shows the progress view, builds the list around an initially empty adapter and
 * requests the detail URL for itemId. The result is posted to the base class handler, where
 * featuresSectionsReady fills the adapter and the header image and then hides the progress view. A
 * failed load only hides the progress view and leaves the list empty.
 */
package com.zalralor.devpackage.features;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class FeaturesDetailActivity extends BaseDetailActivity {

    private View progress;
    /**
     * Passed to the adapter constructor, which keeps this exact instance and later copies new rows
     * into it.
     */
    private ArrayList<DataRow> categories = new ArrayList<>();
    private FeaturesDetailListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features_detail);
        init(); // the detail screen's listeners (BaseDetailActivity.onStart counts the likes)
        GATrackingHelper.trackScreen(GAScreen.FEATURES_DETAIL);

        ViewBuilder.backgroundStyle(findViewById(R.id.window_container));
        title = Utils.isEmpty(title) ? getString(R.string.features) : title;
        configToolBar();
        progress = findViewById(R.id.progress_component_large);
        // Visible from the start and hidden by whichever runnable runs, the ready one or the error
        // one.
        progress.setVisibility(View.VISIBLE);

        setSectionValues();
        setupRecyclerView();
        getFeaturesDetail();
    }

    private void setSectionValues() {
        ViewBuilder.sectionText((TextView) findViewById(R.id.text_section_label));
        ViewBuilder.sectionDelimiter((ImageView) findViewById(R.id.image_view_section_divider));
    }

    public void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.backgroundStyle(recyclerView);
        adapter = new FeaturesDetailListAdapter(categories, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    private void getFeaturesDetail() {
        serviceUrl = confMan.getFeaturesDetailUrl(itemId);
        // Uses getData, whereas the features list screen always calls getFreshData.
        DataAccess.newInstance().getData(serviceUrl, AppSections.FEATURES_DETAIL, this);
    }

    @Override
    public String getController() {
        return null;
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDataReady(Object data) {
        featuresSectionsReady.setData(data);
        handler.post(featuresSectionsReady);
    }

    private DataReadyRunnable featuresSectionsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            FeaturesModel model = (FeaturesModel) data;
            // getCategories must return an ArrayList or this cast throws. The field is reassigned
            // here, but the adapter keeps the list it was built with, and setItems copies the new
            // rows into that list.
            categories = (ArrayList<DataRow>) model.getCategories();
            adapter.setItems(categories);
            setImage(model.getItem());
            progress.setVisibility(View.GONE);
        }
    };

    public void setImage(DataRow row) {
        // A missing item, or an item with an empty image URL, hides the header instead of showing
        // a placeholder.
        if (row == null) {
            findViewById(R.id.image_header).setVisibility(View.GONE);
            return;
        }
        String urlImage = row.getValue(R.string.K_IMGURL);
        if (!Utils.isEmpty(urlImage)) {
            // Clears any earlier Glide request on the header before starting the new one. If the
            // load fails, the app placeholder is shown.
            Glide.clear((View) findViewById(R.id.image_header));
            Glide.with(this)
                    .load(urlImage)
                    .error(Utils.getPlaceholderId())
                    .crossFade()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into((ImageView) findViewById(R.id.image_header));
        } else {
            findViewById(R.id.image_header).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Both runnables are disabled before teardown, since a response can still post either of
        // them to the handler afterwards.
        featuresSectionsReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }
}
