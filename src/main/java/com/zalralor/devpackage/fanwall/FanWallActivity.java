/*
 * Hosts the fan wall screen: after the base activity setup and the toolbar, it builds a tab pager
 * with a comments wall tab, an optional map tab and a photos tab, each a fragment given the
 * category and the controller name. Custom tab header views are attached in the same order the
 * fragments were added, so every tab index depends on whether the map tab exists. A page listener
 * finds the shown tab by its caption, hides the keyboard on the map and photos tabs, records the
 * screen view, and lets fragments that implement CatchMediaPlayer adjust the media player.
 */
package com.zalralor.devpackage.fanwall;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class FanWallActivity extends BaseSocialActivity {
    public static final String TAG = FanWallActivity.class.getName();

    private TabLayout mTabLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanwall);
        init();
        // init() runs first; if title is still empty after it, the fan wall string is used.
        title = Utils.isEmpty(title) ? getString(R.string.fan_wall) : title;           
        configToolBar();
        ViewBuilder.windowBackground(findViewById(R.id.root_view));
        mTabLayout = findViewById(R.id.tabs);
        
        initAdNetwork();
        requestAd();
        
        GATrackingHelper.trackScreen(GAScreen.FAN_WALL);
        
        // viewPager is an inherited field, so it can only be looked up after setContentView has
        // inflated the layout.
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
    }

    /**
     * Add a TabPagerAdapter
     *
     * @param viewPager the viewpager to adapt
     */
    private void setupViewPager(final ViewPager viewPager) {
        viewPager.removeAllViews();
        
        // With at most three pages, a limit of 3 keeps every page alive off screen, so swiping
        // does not rebuild the map or the lists.
        viewPager.setOffscreenPageLimit(3);

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        final String wallTabCaption = getString(R.string.wall).toUpperCase();
        final String mapTabCaption = getString(R.string.map).toUpperCase();
        final String photosTabCaption = getString(R.string.photos).toUpperCase();
        
        String appId = confMan.getAppId();
        // An empty or "0" category falls back to the app id for the wall tab only; the map
        // fragment receives the raw value and applies the same fallback itself.
        String categoryId = Utils.isEmpty(this.categoryId) || this.categoryId.equals("0") ? appId : this.categoryId;

        Fragment f = CommentsListFragment.newInstance("fanwall", "FanWallViewController", categoryId, null, false);
        adapter.addFragment(f, wallTabCaption);
        
        if (isMapEnabled()) {
            f = FanWallMapFragment.newInstance(this.categoryId, "FanWallViewController");
            adapter.addFragment(f, mapTabCaption);
        }
        
        f = FanWallPhotosFragment.newInstance(this.categoryId, "FanWallViewController");
        adapter.addFragment(f, photosTabCaption);
        
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);
        // A transparent indicator hides the underline, so the selected state of each custom tab
        // view is what marks the active tab.
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        View tabView = ViewBuilder.setUpTabView(wallTabCaption, null, context);
        // Only the wall view starts selected, which matches the pager opening on page 0.
        tabView.setSelected(true);
        mTabLayout.getTabAt(0).setCustomView(tabView);

        if (isMapEnabled()) {
            tabView = ViewBuilder.setUpTabView(mapTabCaption, null, context);
            mTabLayout.getTabAt(1).setCustomView(tabView);
        }
        
        tabView = ViewBuilder.setUpTabView(photosTabCaption, null, context);
        // The photos tab is at index 2 when the map tab exists and at index 1 when isMapEnabled
        // returns false.
        mTabLayout.getTabAt(isMapEnabled() ? 2 : 1).setCustomView(tabView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {
				// The tab is matched by caption rather than by index, so this works with or
				// without the map tab.
				String tabName = mTabLayout.getTabAt(position).getText().toString();
                if (photosTabCaption.equals(tabName)) {
                    ViewBuilder.hideSoftKeyboard(getCurrentFocus());
                    GATrackingHelper.trackScreen(GAScreen.FAN_WALL_PHOTOS_TAB);
                } else if (mapTabCaption.equals(tabName)) {
                    ViewBuilder.hideSoftKeyboard(getCurrentFocus());
                    GATrackingHelper.trackScreen(GAScreen.FAN_WALL_MAP_TAB);
                } else if(wallTabCaption.equals(tabName)) {
                	GATrackingHelper.trackScreen(GAScreen.FAN_WALL_WALL_TAB);
                }
                
                // The argument is true only when the selected page is the comments list, so each
                // fragment can size the player margin for its own tab.
                if (adapter.getItem(position) instanceof CatchMediaPlayer) {
                    ((CatchMediaPlayer)adapter.getItem(position)).catchUpMediaPlayer(adapter.getItem(position) instanceof CommentsListFragment);
                }
			} 
		});
        mTabLayout.setPadding(0, 0, 0, 0);
    }
    
    @Override
    public String getController() {
        return null;
    }

    // The map tab is hidden for one specific app id
    private boolean isMapEnabled() {
        return !"84226".equals(getString(R.string.app_id));
    }
}
