/*
 * Shows the recent activity feed in tabs: an official tab always, and a user tab only when the
 * loaded model has user entries. onCreate shows a progress view and requests the feed through
 * DataAccess, with this activity as the callback. onDataReady wraps each result in a DataRunnable
 * posted to the handler. Its execute stores the model, then builds the pager on the first load or,
 * once initialized, tells the requesting fragment to refresh. Fragments read the shared model
 * through getRecentActivityModel and ask for reloads through getRecentActivityData, passing their
 * tab position so the result is routed back to them.
 */
package com.zalralor.devpackage.recentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.ViewBuilder;

public class RecentActivitiesListActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = RecentActivitiesListActivity.class.getName();

    /**
     * The most recently posted runnable, kept so onDestroy can disable it. volatile makes the
     * latest write visible across threads.
     */
    private volatile DataRunnable dataReady;
    /**
     * Replaced on every result and null until the first one arrives; fragments read it through
     * getRecentActivityModel.
     */
    private RecentActivityModel mDataModel;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);

        GATrackingHelper.trackScreen(GAScreen.ACTIVITY);

        configToolBar(getString(R.string.recent_activity));
        if (confMan.isSocialEnabled()) {
            // The help icon is shown only when social features are enabled; its click goes to
            // onClick, which opens the help screen.
            addFontIconToToolBar(R.string.ic_help).setOnClickListener(this);
        }
        ViewBuilder.windowBackground(this.findViewById(R.id.root_view));


        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        // Stays visible until DataRunnable.execute hides it.
        progress.setVisibility(View.VISIBLE);

        initAdNetwork();

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Position -1 means a first load, so no routing bundle is sent and the result builds the
        // pager. false selects getData rather than getFreshData.
        getRecentActivityData(-1, false);
    }

    public int getActiveFragmentPosition() {
        return mTabLayout.getSelectedTabPosition();
    }

    private void setupViewPager(ViewPager viewPager) {
        // Clears any previous pages before a new adapter is set.
        viewPager.removeAllViews();
        // Keeps up to three pages on each side alive, so both tabs keep their fragments.
        viewPager.setOffscreenPageLimit(3);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        String KEY_OFFICIAL = getString(R.string.official).toUpperCase();
        String KEY_USERS = getString(R.string.user).toUpperCase();

        // The official tab is always at index 0 and the user tab, when present, at index 1;
        // getTabAt(0) and getTabAt(1) below rely on this order.
        adapter.addFragment(RecentActivityListFragment.newInstance(RecentActivityModel.OFFICIAL), KEY_OFFICIAL);

        if (mDataModel.hasUserActivity()) {
            adapter.addFragment(RecentActivityListFragment.newInstance(RecentActivityModel.USERS), KEY_USERS);
        }

        viewPager.setAdapter(adapter);
        // Tabs are created from the adapter here, so their custom views can only be set after this
        // call.
        mTabLayout.setupWithViewPager(viewPager);

        // The indicator is made invisible; the selected state is shown through the custom tab
        // views.
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        View officialTab = ViewBuilder.setUpTabView(KEY_OFFICIAL, null, context);
        // The first tab is the one shown at start, so its custom view is marked selected to match.
        officialTab.setSelected(true);
        mTabLayout.getTabAt(0).setCustomView(officialTab);

        if (mDataModel.hasUserActivity()) {
            View userTab = ViewBuilder.setUpTabView(KEY_USERS, null, context);
            mTabLayout.getTabAt(1).setCustomView(userTab);
        } else {
            // With only the official tab, the tab strip is hidden and the page fills the screen.
            mTabLayout.setVisibility(View.GONE);
        }

        mTabLayout.setPadding(0, 0, 0, 0);

        // Add the Ad
        requestAd();
    }

    /**
     * Starts a load. position is -1 for the first load, or a tab index when a fragment asks for a
     * refresh. onRefresh picks getFreshData over getData.
     */
    void getRecentActivityData(int position, boolean onRefresh) {
        Bundle bundle = null;

        //A position is passed when a fragment asks for a refresh
        //Otherwise we're loading the page for the first time
        if (position != -1) {
            // This bundle goes with the request; onDataReady accepts a Bundle in its extra
            // argument and uses it to route the result.
            bundle = new Bundle();
            bundle.putInt("FRAGMENT_POSITION_KEY", position);
            bundle.putBoolean("ON_REFRESH_KEY", onRefresh);
        }

        serviceUrl = confMan.getRecentActivityUrl();

        if (onRefresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.RECENT_ACTIVITY, this, bundle);
        } else {
            DataAccess.newInstance().getData(serviceUrl, AppSections.RECENT_ACTIVITY, this, bundle);
        }
    }

    RecentActivityModel getRecentActivityModel() {
        return mDataModel;
    }

    @Override
    public void onDataReady(Object obj) {
        // Forwards with no extra, so the result carries no routing bundle.
        onDataReady(obj, null, null);
    }

    @Override
    public void onDataReady(Object obj, String source, Object extra) {
        Bundle bundle = null;

        // An extra that is not a Bundle is ignored.
        if (extra != null && extra instanceof Bundle) {
            bundle = (Bundle) extra;
        }

        // A new runnable per result. The handler runs execute later, and the field lets onDestroy
        // reach it.
        dataReady = new DataRunnable(bundle);
        dataReady.setData(obj);
        handler.post(dataReady);
    }

    private class DataRunnable extends DataReadyRunnable {
        Bundle bundle = null;

        DataRunnable(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void execute() {
            // The data must be a RecentActivityModel, otherwise this cast throws.
            mDataModel = (RecentActivityModel) this.data;

            //If not initialized, the screen is loading
            //Otherwise is refreshing
            if (!initialized) {
                setupViewPager(mViewPager);
            } else {
                // A refresh result without a routing bundle only replaces the model, and no
                // fragment is told.
                if (bundle != null) {
                    refreshData(bundle);
                }
            }

            progress.setVisibility(View.GONE);
            // Set after the branch, so only the first result builds the pager and later ones go to
            // refreshData.
            initialized = true;
        }
    }


    /**
     * Finds the fragment at the requesting tab's position and has it reload from the new model,
     * passing the onRefresh flag as forceRefresh.
     */
    private void refreshData(Bundle bundle) {
        TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
        Fragment fragment = adapter.getItem(bundle.getInt("FRAGMENT_POSITION_KEY"));

        if (fragment instanceof RecentActivityListFragment) {
            ((RecentActivityListFragment) fragment).refreshData(bundle.getBoolean("ON_REFRESH_KEY"));
        }
    }

    @Override
    protected void onDestroy() {
        // Disables the last posted runnable before the activity goes away.
        if (dataReady != null) dataReady.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, RecentActivityHelpActivity.class);
        startActivity(intent);
    }

}
