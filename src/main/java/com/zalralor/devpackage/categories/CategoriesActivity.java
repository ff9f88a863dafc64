/*
 * Shows one app section's category tree. The section comes from the "controller" extra, which
 * picks a default title and is then rewritten into the name used to look up the categories URL.
 * Data is requested asynchronously. Results come back through onDataReady and onDataError, which
 * post runnables to the inherited handler, so all view work happens there. On the first result a
 * grid or list strategy is chosen from the model's display type and reused afterwards. The
 * strategy refills the activity's own categories list in place, so getCategories always returns
 * the same list instance.
 */
package com.zalralor.devpackage.categories;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity {

    public static final String TAG = CategoriesActivity.class.getName();

    /**
     * Container the strategies clear and fill with their grid or list view; reached through
     * getViewHolder.
     */
    private LinearLayout viewHolder;

    /**
     * Holds the raw extra until the rewrite further down in onCreate; after that it holds the
     * rewritten name used for the URL and by the strategies.
     */
    private String controller;

    /**
     * Created once and never reassigned; strategies clear and refill this exact instance.
     */
    private List<DataRow> categories = new ArrayList<>();
    private CategoriesModel dataModel;

    private RelativeLayout progress;
    private CategoriesInterface categoriesInterface;
    /**
     * Only the locations controllers set this; it is passed to the strategy on every data
     * delivery.
     */
    private boolean isRootCategoryFeatureImageShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);

        controller = extras.getString("controller");

        isRootCategoryFeatureImageShow = false;

        // A title already supplied by the launching screen wins, and unknown controllers leave it
        // unchanged.
        if (TextUtils.isEmpty(title)) {
            switch (controller) {
                case "PhotosCategoriesViewController": {
                    title = getString(R.string.photos);
                    break;
                }
                case "NewsCategoriesViewController": {
                    title = getString(R.string.news);
                    break;
                }
                case "MusicCategoriesViewController": {
                    title = getString(R.string.music);
                    break;
                }
                case "ShowsCategoriesViewController": {
                    title = getString(R.string.events);
                    break;
                }
                case "VideosCategoriesViewController":
                    title = getString(R.string.videos);
                    break;
                case "FeedbackCategoriesViewController":
                    title = getString(R.string.mailing_list);
                    break;
                case "StoreCategoriesViewController":
                    title = getString(R.string.store);
                    break;
                case "FanWallCategoriesViewController":
                    title = getString(R.string.fan_wall);
                    break;
                case "BioCategoriesViewController":
                    title = getString(R.string.text);
                    break;
                case "DiscCategoriesViewController":
                    title = getString(R.string.discography);
                    break;
                case "ProfileCategoriesViewController":
                    title = getString(R.string.links);
                    break;
                case "AccountCategoriesViewController":
                    title = getString(R.string.accounts);
                    break;
                case "AboutCategoriesViewController":
                    title = getString(R.string.copyright);
                    break;
                case "AttendeesCategoriesViewController":
                    title = getString(R.string.attendees);
                    break;
                case "ItemsCategoriesViewController":
                    title = getString(R.string.books);
                    break;
                case "SessionsCategoriesViewController":
                    title = getString(R.string.events);
                    break;
                case "SpeakersCategoriesViewController":
                    title = getString(R.string.people);
                    break;
                case "DirectoryCategoriesViewController":
                    title = getString(R.string.directory);
                    break;
                case "TopUsersCategoriesViewController":
                    title = getString(R.string.top_guys);
                    break;
                case "FavoritesCategoriesViewController":
                    title = getString(R.string.favorites);
                    break;
                case "LocationsCategoriesViewController":
                    title = getString(R.string.locations);
                    break;
                case "MenusCategoriesViewController":
                    title = getString(R.string.menus);
                    break;
                case "PhotocardsCategoriesViewController":
                    title = getString(R.string.photocards);
                    break;
                case "MRPollListCategoriesViewController":
                    title = getString(R.string.polls);
                    break;
                case "FeaturesCategoriesViewController":
                    title = getString(R.string.features);
                    break;
                default:
                    break;
            }
        }


        // Tested before the rewrite, so it matches the original extra, with or without
        // "Categories" in it.
        switch (controller) {
            case "LocationsViewController":
            case "LocationsCategoriesViewController":
                isRootCategoryFeatureImageShow = true;
                break;
        }

        // Tracking also receives the original name, before it is rewritten.
        GATrackingHelper.trackCategoryScreen(controller);

        // Two sections map to names that differ from the extra. Every other name just loses
        // "Categories", for example "MusicCategoriesViewController" becomes "MusicViewController".
        if ("ShowsCategoriesViewController".equals(controller)) {
            controller = "TourBusViewController";
        } else if ("PhotocardsCategoriesViewController".equals(controller)) {
            controller = "MRPhotocardsViewController";
        } else {
            controller = controller.replace("Categories", "");
        }


        // Without a supplied id, "0" is used; the grid strategy uses it to choose which rows to
        // show.
        if (Utils.isEmpty(categoryId)) {
            categoryId = "0";
        }

        configToolBar(title);
        viewHolder = (LinearLayout) findViewById(R.id.view_holder);
        viewHolder.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        ViewBuilder.windowBackground(findViewById(R.id.window_container));


        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        // Must come last, because the response path uses progress, viewHolder and the rewritten
        // controller.
        loadCategories();
    }

    public LinearLayout getViewHolder() {
        return viewHolder;
    }


    private void loadCategories() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        // Uses the rewritten controller, so the lookup key never contains "Categories".
        serviceUrl = confMan.getCategoriesUrl(controller);
        DataAccess.newInstance().getData(serviceUrl, AppSections.CATEGORIES, this);
    }

    public List<DataRow> getCategories() {
        return categories;
    }

    public String getController() {
        return controller;
    }



    /**
     * True for roughly one second after each onResume; the reset is posted on the same handler.
     */
    boolean isResuming;
    @Override
    protected void onResume() {
        super.onResume();
        isResuming = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isResuming = false;
            }
        }, 1000);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are disabled before the base teardown, because either may still be queued
        // on the handler when the activity goes away.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }


    /**
     * Reads the payload stored by onDataReady. The strategy is built and initialised only on the
     * first delivery, so a later model with a different display type keeps the first choice.
     */
    DataReadyRunnable dataReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            dataModel = (CategoriesModel) data;
            if (categoriesInterface == null) {
                // Only the exact display type "grid" gives the grid; any other value, including
                // none, gives the list.
                if (Utils.isEqual(dataModel.getDisplayType(),"grid")) {
                    categoriesInterface = new CategoriesGridStrategy(CategoriesActivity.this);
                } else {
                    categoriesInterface = new CategoriesListStrategy(CategoriesActivity.this);
                }
                categoriesInterface.init(categoryId);
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            // Passes the activity's own list so the strategy can refill it in place.
            categoriesInterface.dataReady(categories, dataModel, isRootCategoryFeatureImageShow);

        }
    };
    @Override
    public void onDataReady(Object data) {
        // The payload is stored on the runnable before posting, so execute sees this delivery's
        // data.
        dataReady.setData(data);
        handler.post(dataReady);
    }

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };
    @Override
    public void onDataError(Exception e) {
        // The exception is not used; a failed load only hides the spinner and leaves the holder as
        // it was.
        handler.post(error);
    }


}
