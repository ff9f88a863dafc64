/*
 * Hosts the photocards screen as tabs over a ViewPager. onCreate sets the layout, title, toolbar,
 * ads and screen tracking, then setupViewPager fills the pager. The first tab holds
 * PhotocardsGalleryFragment; a second tab with PhotocardsPhotosFragment is added unless the
 * configured app id matches one listed value. Page changes are tracked by matching the selected
 * tab's text against the two captions.
 */
package com.zalralor.devpackage.photos;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.config.ConfigHelper;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class PhotocardsActivity extends BaseActivity {

	private TabLayout mTabLayout;
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablayout);

		// Falls back to the photocards string when Utils.isEmpty reports no title, so the toolbar
		// always gets a caption.
		title = (Utils.isEmpty(title)) ? getString(R.string.photocards) : title;
		configToolBar();

		ViewBuilder.windowBackground(findViewById(R.id.root_view));

        mTabLayout = findViewById(R.id.tabs);

		initAdNetwork();
		requestAd();

		GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS);

		// setupViewPager binds mTabLayout to this pager, so the tab layout must already be found
		// above.
		mViewPager = findViewById(R.id.viewpager);
		setupViewPager(mViewPager);
	}

	private void setupViewPager(final ViewPager viewPager) {
		viewPager.removeAllViews();
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		// Captions are uppercased once and held as finals, so the page listener compares tab text
		// against exactly the strings the tabs were created with.
		final String cameraTabCaption = getString(R.string.camera).toUpperCase();
		final String galleryTabCaption = getString(R.string.gallery).toUpperCase();

		adapter.addFragment(PhotocardsGalleryFragment.newInstance(categoryId, AppSections.PHOTOCARDS), cameraTabCaption);
		// For the matched app id only one tab exists and getTabAt(1) returns null, which is why
		// the second custom view below is guarded.
		if (!ConfigHelper.get().getAppId().equals("122599")) {
			adapter.addFragment(PhotocardsPhotosFragment.newInstance(categoryId, AppSections.PHOTOCARDS), galleryTabCaption);
		}
		viewPager.setAdapter(adapter);

		mTabLayout.setupWithViewPager(viewPager);
		// The indicator is made transparent, so the selected state is shown only through the
		// custom tab views.
		mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		View videoTabView = ViewBuilder.setUpTabView(cameraTabCaption, null, context);
		// The first tab view is marked selected up front because the pager starts on page 0 and
		// onPageSelected does not fire for it.
		videoTabView.setSelected(true);

		mTabLayout.getTabAt(0).setCustomView(videoTabView);
		if (mTabLayout.getTabAt(1) != null) {
			View listTabView = ViewBuilder.setUpTabView(galleryTabCaption, null, context);
			mTabLayout.getTabAt(1).setCustomView(listTabView);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				// Checks the tab title to identify currently selected tab
				String selectedTabTitle = mTabLayout.getTabAt(position).getText().toString();
				// A tab whose text matches neither caption sends no tracking event.
				if (cameraTabCaption.equals(selectedTabTitle)) {
					GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS_CAMERA_TAB);
				} else if (galleryTabCaption.equals(selectedTabTitle)) {
					GATrackingHelper.trackScreen(GAScreen.PHOTOCARDS_GALLERY_TAB);
				}
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});

		mTabLayout.setPadding(0,0,0,0);
	}
}
