/*
 * Shows a top-users ranking screen with four tabs, each a TopUsersListFragment built for one
 * period: all time, monthly, weekly and daily. onCreate sets the layout, tracks the screen, and
 * sets the toolbar title and a help icon. It then builds the pager and tabs before starting the ad
 * request. Page and tab positions rely on the fragments being added in the same order as the
 * custom tab views are attached. A page change reports an analytics screen chosen by the selected
 * tab's caption, and tapping the help icon opens TopUsersHelpActivity.
 */
package com.zalralor.devpackage.topusers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class TopUsersActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TopUsersActivity.class.getName();

	private TabLayout mTabLayout;
    private ViewPager viewPager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);
        
        GATrackingHelper.trackScreen(GAScreen.TOP_USERS);
        ViewBuilder.windowBackground(findViewById(R.id.root_view));
         
        // A non-empty inherited title wins and is shown upper-cased; otherwise the default
        // top-users string is used as is.
        String mainTitle = Utils.isEmpty(title) ? getString(R.string.top_guys) : title.toUpperCase();
		configToolBar(mainTitle);
        
        View helpIcon = addFontIconToToolBar(R.string.ic_help);
		// The activity itself is the click listener, so its onClick opens the help screen.
		helpIcon.setOnClickListener(this);

		 
		mTabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
         
        initAdNetwork();
        requestAd();
	}

    private void setupViewPager(final ViewPager viewPager) {
    	// Clears any pages left in the pager before a new adapter is attached.
    	viewPager.removeAllViews();
    	// With four pages, a limit of three keeps every tab's fragment alive instead of recreating
    	// it when the user swipes away.
    	viewPager.setOffscreenPageLimit(3);
    	
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        
        final String allTimeTabCaption = getString(R.string.all_time).toUpperCase();
        final String monthlyTabCaption = getString(R.string.monthly).toUpperCase();
        final String weeklyTabCaption = getString(R.string.weekly).toUpperCase();
        final String dailyTabCaption = getString(R.string.daily).toUpperCase();
        
        adapter.addFragment(TopUsersListFragment.newInstance(R.string.ALL), allTimeTabCaption);
        adapter.addFragment(TopUsersListFragment.newInstance(R.string.MONTHLY), monthlyTabCaption);
        adapter.addFragment(TopUsersListFragment.newInstance(R.string.WEEKLY), weeklyTabCaption);
        adapter.addFragment(TopUsersListFragment.newInstance(R.string.DAILY), dailyTabCaption);
        
        viewPager.setAdapter(adapter);		
		
		// Must follow setAdapter so the tab layout builds one tab per adapter page; the getTabAt
		// calls for indices 0 to 3 below rely on those four tabs existing.
		mTabLayout.setupWithViewPager(viewPager);
		mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
		
	    View allTimeCustomTab = ViewBuilder.setUpTabView(allTimeTabCaption, null, this.context);
	    // Page 0 is shown first without a page-change event, so its tab view is marked selected by
	    // hand.
	    allTimeCustomTab.setSelected(true);
	    mTabLayout.getTabAt(0).setCustomView(allTimeCustomTab);
	    
	    View monthlyCustomTab = ViewBuilder.setUpTabView(monthlyTabCaption, null, this.context);
	    mTabLayout.getTabAt(1).setCustomView(monthlyCustomTab);
	    
	    View weeklyCustomTab = ViewBuilder.setUpTabView(weeklyTabCaption, null, this.context);
	    mTabLayout.getTabAt(2).setCustomView(weeklyCustomTab);
	    
	    View dailyCustomTab = ViewBuilder.setUpTabView(dailyTabCaption, null, this.context);
	    mTabLayout.getTabAt(3).setCustomView(dailyCustomTab);
	    
	    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Matching is by caption, so a tab whose text equals none of the four captions
				// sends no tracking event.
				String tabText = mTabLayout.getTabAt(position).getText().toString();
				
				if (allTimeTabCaption.equals(tabText)) { //ALL TIME
					GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_ALL_TIME_TAB);
				} else if (monthlyTabCaption.equals(tabText)) { //MONTHLY
					GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_MONTHLY_TAB);
				} else if (weeklyTabCaption.equals(tabText)) { //WEEKLY
					GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_WEEKLY_TAB);
				} else if (dailyTabCaption.equals(tabText)) { //DAILY
					GATrackingHelper.trackScreen(GAScreen.TOP_GUYS_DAILY_TAB);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	    
	    mTabLayout.setPadding(0, 0, 0, 0);  
    }

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this.context, TopUsersHelpActivity.class));
	}
}
