/*
 * Shows news split across up to three tabs (official, tweets and buzz), built from a NewsModel
 * fetched from the news service. onCreate requests page 1 through DataAccess, which delivers the
 * result to onDataReady. There it is wrapped in a NewsReadyRunnable and posted to the handler, so
 * the model, the counts and the views are updated from the handler. The first result with any
 * items builds the ViewPager; later results tagged with a Bundle are routed to the fragment at the
 * saved tab position through refreshData. getNews takes a tab position so that a result can find
 * its way back to that tab's fragment, and getNewsModel exposes the latest model.
 */
package com.zalralor.devpackage.news;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.NewsModel.NewsTypes;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class NewsActivity extends BaseActivity {

    public static final String TAG = NewsActivity.class.getName();

    /**
     * Item counts from the latest model; a tab exists only when its count is above zero.
     */
    private int officialCount = 0;
    private int twitterTotalCount = 0;
    private int buzzCount = 0;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    protected NewsModel model;
    /**
     * Replaced on every result from the data callback; it starts with a null bundle so onDestroy
     * always has a runnable to disable.
     */
    private volatile NewsReadyRunnable newsReady = new NewsReadyRunnable(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        GATrackingHelper.trackScreen(GAScreen.NEWS);

        // Falls back to the news label when no title was supplied.
        title = Utils.isEmpty(title) ? getString(R.string.news) : title;
        configToolBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        super.initBackground();
        mTabLayout = findViewById(R.id.tabs);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);
        findViewById(R.id.root).setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        mViewPager = findViewById(R.id.viewpager);
        initAdNetwork();
        // Position -1 sends no tag bundle, so this first result builds the pager instead of
        // refreshing a fragment.
        getNews(-1, false, 1);
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
        // A limit of 3 keeps up to three tabs, the most this screen can have, alive off screen.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        String officialTitle = getString(R.string.official).toUpperCase();
        String statusesTitle = getString(R.string.tweets).toUpperCase();
        String buzzTitle = getString(R.string.buzz).toUpperCase();
        // All three fragments are created, but each is added only when its count is positive, so
        // tab positions shift; e.g. official 0, tweets 5, buzz 3 gives tweets at position 0 and
        // buzz at 1.
        NewsListFragment officialFragment = NewsListFragment.newInstance(this.title, NewsTypes.official);
        if (officialCount > 0) {
            adapter.addFragment(officialFragment, officialTitle);
        }
        TwitterListFragment statusesFragment = TwitterListFragment.newInstance(this.title, NewsTypes.twitter);
        if (twitterTotalCount > 0) {
            adapter.addFragment(statusesFragment, statusesTitle);
        }
        NewsListFragment buzzFragment = NewsListFragment.newInstance(this.title, NewsTypes.buzz);
        if (buzzCount > 0) {
            adapter.addFragment(buzzFragment, buzzTitle);
        }
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        // hide the selected tab indicator line
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        // Next tab position to customize, advanced in the same order the fragments were added so
        // it matches the adapter.
        int index = 0;
        if (officialCount > 0) {
            View view = ViewBuilder.setUpTabView(officialTitle, null, context);
            view.setSelected(true);//select the first tab
            mTabLayout.getTabAt(index).setCustomView(view);
            index++;
        }

        if (twitterTotalCount > 0) {
            View view = ViewBuilder.setUpTabView(statusesTitle, null, context);
            //set the first tab as default tab if no official news
            if (index == 0) {
                view.setSelected(true);//select the first tab
            }
            mTabLayout.getTabAt(index).setCustomView(view);
            index++;
        }
        if (buzzCount > 0) {
            View view = ViewBuilder.setUpTabView(buzzTitle, null, context);
            mTabLayout.getTabAt(index).setCustomView(view);
            index++;
        }
        if (index <= 1) {//hide tabs if have only one tab
            mTabLayout.setVisibility(View.GONE);
        }
        mTabLayout.setPadding(0, 0, 0, 0);//clear tab layout padding
        //load ads
        requestAd();
    }

    void getNews(int pos, boolean onRefresh, int page) {
        if (!initialized) {
            progress.setVisibility(View.VISIBLE);
        }
        Bundle bundle = null;
        // The bundle carries the tab position and refresh flag; it comes back as the tag in
        // onDataReady and drives refreshData.
        if (pos != -1) {
            bundle = new Bundle();
            bundle.putInt("FRAGMENT_POSITION_KEY", pos);
            bundle.putBoolean("ON_REFRESH_KEY", onRefresh);
        }
        DataAccess dataAccess = DataAccess.newInstance();
        dataAccess.setSkipNetworkCallbackAfterDisk(true);
        // A refresh goes through getFreshData, and a first load or next page through getData.
        if (onRefresh) {
            dataAccess.getFreshData(getUrl(page), AppSections.NEWS, this, bundle);
        } else {
            dataAccess.getData(getUrl(page), AppSections.NEWS, this, bundle);
        }
    }

    String getUrl(int page) {
        // Also stores the URL in serviceUrl as a side effect.
        serviceUrl = confMan.getNewsUrl(page, categoryId);
        return serviceUrl;
    }

    @Override
    protected void onDestroy() {
        // Only the most recent runnable is disabled; runnables replaced earlier are not touched
        // here.
        newsReady.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataReady(Object data) {
        // Forwards with a null tag, so the result is handled as untagged.
        onDataReady(data, null, null);
    }

    @Override
    public void onDataReady(Object data, String appSection, Object tag) {
        Bundle bundle = null;
        // The instanceof test is already false for null; a tag of any other type is ignored.
        if (tag != null && tag instanceof Bundle) {
            bundle = (Bundle) tag;
        }
        // A new runnable per result keeps each result paired with its own bundle.
        newsReady = new NewsReadyRunnable(bundle);
        newsReady.setData(data);
        // Nothing is posted while the activity is finishing.
        if (!isFinishing()) {
            handler.post(newsReady);
        }
    }

    private void refreshData(Bundle bundle) {
        // The stored position indexes the adapter; it matches the tab index because the tabs were
        // created in adapter order.
        Fragment fragment = ((TabPagerAdapter) this.mViewPager.getAdapter()).getItem(bundle.getInt("FRAGMENT_POSITION_KEY"));
        if (fragment instanceof TwitterListFragment) {
            ((TwitterListFragment) fragment).refreshData(bundle.getBoolean("ON_REFRESH_KEY"));
        } else if (fragment instanceof NewsListFragment) {
            ((NewsListFragment) fragment).refreshData(bundle.getBoolean("ON_REFRESH_KEY"));
        }
    }
    /**
     * Index of the selected tab, which TabLayout reports as -1 when no tab is selected.
     */
    public int getActiveFragmentPosition() {
        return mTabLayout.getSelectedTabPosition();
    }

    /**
     * Applies one NewsModel result: updates the counts, shows the featured header image, then
     * either builds the pager or refreshes one fragment.
     */
    private class NewsReadyRunnable extends DataReadyRunnable {
        final Bundle bundle;

        public NewsReadyRunnable(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void execute() {
            // The model is replaced even when the result is null, in which case the counts keep
            // their previous values.
            model = (NewsModel) data;
            if (model != null) {
                officialCount = model.getNewsCount(NewsTypes.official);
                twitterTotalCount = model.getNewsCount(NewsTypes.twitter);
                buzzCount = model.getNewsCount(NewsTypes.buzz);
                final String featuredUrl = model.getFeaturedImageUrl();
                if (!Utils.isEmpty(featuredUrl)) {

                    // Posted again so the header load runs after the rest of execute has finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final ImageView categoryHeader = (ImageView) findViewById(R.id.category_header);
                            categoryHeader.setVisibility(View.VISIBLE);

                            // Both listener methods return false, so Glide still delivers the
                            // bitmap to the target below.
                            Glide.with(NewsActivity.this).load(featuredUrl).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    categoryHeader.setVisibility(View.VISIBLE);
                                    ViewGroup.LayoutParams params = categoryHeader.getLayoutParams();
                                    params.width = Utils.getDeviceWidth();
                                    // The height keeps the image's aspect ratio at full device
                                    // width; e.g. width 1080 and an 800x400 bitmap give 1080 * 400
                                    // / 800 = 540.
                                    params.height = Utils.getDeviceWidth() * resource.getHeight() / resource.getWidth();
                                    categoryHeader.setLayoutParams(params);
                                    return false;
                                }
                            }).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    categoryHeader.setImageBitmap(resource);
                                }
                            });
                        }
                    });
                }
            }
            // initialized is set below even when every count is zero, so after the first result
            // later results reach only the refreshData branch.
            if (!initialized && (officialCount > 0 || twitterTotalCount > 0 || buzzCount > 0)) {
                setupViewPager(mViewPager);
            } else if (bundle != null) {
                refreshData(bundle);
            }
            // Progress is hidden whichever branch ran.
            progress.setVisibility(View.GONE);
            initialized = true;
        }
    }

    NewsModel getNewsModel() {
        return model;
    }
}
