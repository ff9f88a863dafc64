/*
 * Shows the videos section as three tabs of lists. onCreate sets up the toolbar, background,
 * progress view, ads and pager, then getVideos requests the category's videos with the progress
 * view showing. onDataReady and onDataError post the dataReady or error runnable to the handler,
 * and both runnables hide the progress view. dataReady keeps the returned rows and builds the
 * pager on its first run only. A result code of 130 from a child activity refreshes every tab's
 * fragment.
 */
package com.zalralor.devpackage.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {
    public static final String TAG = VideoListActivity.class.getName();

    private TabLayout mTabLayout;

    /**
     * Replaced as a whole by dataReady. getVideosList hands out copies of it.
     */
    private List<DataRow> mVideosList = new ArrayList<>();

    private RelativeLayout mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        //track Videos Screen
        GATrackingHelper.trackScreen(GAScreen.VIDEOS);
        // Uses the inherited title when one is set, and falls back to the "videos" string
        // otherwise.
        title = Utils.isEmpty(title) ? getString(R.string.videos) : title;
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewBuilder.toolBar(findViewById(R.id.toolbar), title, this);
        ViewBuilder.windowBackground(findViewById(R.id.root_view));
        mProgress = (RelativeLayout) findViewById(R.id.progress_component_large);
        initAdNetwork();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);


        // Called after mViewPager is assigned, because dataReady builds the pager from it.
        getVideos();
    }

    private void getVideos() {
        mProgress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getVideosUrl(categoryId);
        DataAccess.newInstance().getData(serviceUrl, AppSections.VIDEOS, this);
    }

    private void setupViewPager(final ViewPager viewPager) {
        viewPager.removeAllViews();
        // With only three pages, a limit of 3 keeps every tab's fragment alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        final String featuredTabCaption = getString(R.string.featured).toUpperCase();
        final String popularTabCaption = getString(R.string.popular).toUpperCase();
        final String recentTabCaption = getString(R.string.recent).toUpperCase();
        // Tabs run featured, popular, recent. The first argument does not follow the tab position:
        // popular gets 2 and recent gets 1.
        adapter.addFragment(VideosListFragment.newInstance(0, categoryId), featuredTabCaption);
        adapter.addFragment(VideosListFragment.newInstance(2, categoryId), popularTabCaption);
        adapter.addFragment(VideosListFragment.newInstance(1, categoryId), recentTabCaption);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        final View featuredView = ViewBuilder.setUpTabView(featuredTabCaption, null, context);
        featuredView.setSelected(true);
        // Custom views are attached by index 0 to 2, matching the order the fragments were added.
        mTabLayout.getTabAt(0).setCustomView(featuredView);

        final View popularView = ViewBuilder.setUpTabView(popularTabCaption, null, context);
        mTabLayout.getTabAt(1).setCustomView(popularView);
        final View recentView = ViewBuilder.setUpTabView(recentTabCaption, null, context);
        mTabLayout.getTabAt(2).setCustomView(recentView);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the selected tab's caption to its analytics screen. An unmatched caption
                // tracks nothing.
                String caption = mTabLayout.getTabAt(position).getText().toString();
                if (featuredTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.VIDEOS_FEATURED_TAB);
                } else if (popularTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.VIDEOS_POPULAR_TAB);
                } else if (recentTabCaption.equals(caption)) {
                    GATrackingHelper.trackScreen(GAScreen.VIDEOS_RECENT_TAB);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        //set padding zero for tablayout
        mTabLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Assigned in onCreate and used by dataReady and onActivityResult.
     */
    private ViewPager mViewPager;

    /**
     * Returns a new list with the same rows, so callers can't change mVideosList itself.
     */
    List<DataRow> getVideosList() {
        final List<DataRow> mResult = new ArrayList<>();
        for (DataRow mRow : mVideosList) {
            mResult.add(mRow);
        }
        return mResult;
    }

    @Override
    protected void onDestroy() {
        // Disables both runnables that may still be queued on the handler before the base class
        // tears down.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        dataReady.setData(data);
        handler.post(dataReady);
    }

    /**
     * Hides the progress view on a failed load. The pager is not built on this path.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            mProgress.setVisibility(View.GONE);
        }
    };

    private DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // Data that is not a VideosModel leaves the previous list in place, but the pager is
            // still built and the progress view hidden.
            if (this.data instanceof VideosModel) {
                VideosModel videosModel = (VideosModel) this.data;
                mVideosList = videosModel.getVideos();
            }
            // The pager is set up only once. Later deliveries just update mVideosList.
            if (!initialized) {
                setupViewPager(mViewPager);
            }
            mProgress.setVisibility(View.GONE);
            initialized = true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 130 triggers the refresh. Every page is cast to VideosListFragment,
        // which holds for the three pages that setupViewPager adds.
        if (resultCode == 130) {
            for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                VideosListFragment mFragment = ((VideosListFragment) ((TabPagerAdapter) mViewPager.getAdapter()).getItem(i));
                if (mFragment != null) {
                    mFragment.refreshView();
                }
            }
        }
    }
}
