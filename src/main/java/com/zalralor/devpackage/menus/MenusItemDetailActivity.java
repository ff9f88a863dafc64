/*
 * Shows the detail of one menu item as a header above a tab pager. onCreate binds the pager and
 * app bar, then getDetail requests the item URL for itemId. The posted itemReady runnable fills
 * the title, price, price detail, image and share values from the first DataRow of MenusItemModel.
 * On the first result only, guarded by initialized, it builds the pager with an info tab and, if
 * comments are enabled, a comments tab. Page changes are mapped back to analytics screens by
 * comparing tab captions.
 */
package com.zalralor.devpackage.menus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

public class MenusItemDetailActivity extends BaseSocialActivity {

	public static final String TAG = MenusItemDetailActivity.class.getName();

	private String commentsTabCaption;
	private String infoTabCaption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL);

		init();
		// viewPager must be assigned before getDetail, because the ready runnable passes it to
		// setupViewPager.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initAppBar(false);
		getDetail();
	}

	@Override
	protected void getDetail() {
		serviceUrl = confMan.getMenusUrl(MenusActivity.ACTION_ITEM, itemId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.MENUS_ITEM_DETAIL, this);
	}

	@Override
	protected void onDestroy() {
		// Only itemReady is switched off here. This class does not override onDataError.
		itemReady.setEnabled(false);
		super.onDestroy();
	}

	//----------------------------------------------------------
	// Service handling callbacks

	@Override
	public void onDataReady(Object data) {
		itemReady.setData(data);
		handler.post(itemReady);
	}

	private DataReadyRunnable itemReady = new DataReadyRunnable() {

		@Override
		public void execute() {
			// commentType is set on every result, before setupViewPager puts getCommentType() into
			// the comments tab arguments.
			commentType = "menus";
			DataRow dr = ((MenusItemModel) data).getFirst();

			String name = dr.getValue(MenusItemModel.NAME);
			titleTV.setText(name);
			setToolbarValue(name);
			titleTV.setMaxLines(2);

			String price = dr.getValue(MenusItemModel.PRICE);
			// The description view is used to show the price. With no price, it is hidden.
			if (Utils.isEmpty(price)) {
				descriptionTV.setVisibility(View.GONE);
			} else {
				// The K_CURRENCY value goes in front of the price. Because price is reassigned
				// here, the share values receive this prefixed text. If the price is missing, they
				// receive the empty value instead.
				price = Strings.build(dr.getValue(R.string.K_CURRENCY), price);
				descriptionTV.setText(price);
				descriptionTV.setMaxLines(1);
				descriptionTV.setTextSize(22);
			}

			String priceDetail = dr.getValue(MenusItemModel.PRICE_DETAIL);
			// The view is only made visible when a detail exists. Otherwise its visibility is left
			// as it was.
			if (!Utils.isEmpty(priceDetail)) {
				additionalInfoTV.setVisibility(View.VISIBLE);
				additionalInfoTV.setText(priceDetail);
				additionalInfoTV.setMaxLines(1);
				additionalInfoTV.setTypeface(null, Typeface.ITALIC);
			}

			// imageUrl is an inherited field. The share values below also read it.
			imageUrl = UrlUtils.getDetailImageUrl(dr);

			if (Utils.isEmpty(imageUrl)) {
				thumbnailIV.setVisibility(View.GONE);
			} else {
				Glide.with(MenusItemDetailActivity.this)
						.load(imageUrl)
						.asBitmap()
						.centerCrop()
						.skipMemoryCache(false)
						.error(Utils.getPlaceholderId())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.listener(shareClickListener.getShareImageRequestListener())
						.into(thumbnailIV);

				// The blurred header is only set when an image URL exists.
				setBlurredHeaderImage(imageUrl);
			}

			shareClickListener.setShareValues(name, price, imageUrl, null);

			// A later result refreshes the header and share values but keeps the pager that was
			// already built.
			if (!initialized) setupViewPager(viewPager, dr.getValue(MenusItemModel.CAPTION));
			initialized = true;
		}
	};

	private void setupViewPager(ViewPager viewPager, String infoTabContent) {
		commentsTabCaption = getString(R.string.comments).toUpperCase();
		infoTabCaption = getString(R.string.info).toUpperCase();

		// Starts at two tabs and drops to one when comments are disabled. With one tab, the tab
		// strip is hidden at the end.
		int tabsCount = 2;

		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		// The info tab is always added first, so it sits at index 0. Its content is the item's
		// CAPTION turned into a web page by WebHelper.
		adapter.addFragment(WebBasedFragment.newInstance(WebHelper.constructWebDetail(infoTabContent), false), infoTabCaption);

		if (confMan.isCommentFeatureEnabled()) {
			final CommentsListFragment fragComment = new CommentsListFragment();
			// The activity's own extras bundle gets these keys and is then handed to the fragment
			// as its arguments.
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			fragComment.setArguments(extras);
			adapter.addFragment(fragComment, commentsTabCaption);
		}

		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		// Both tab views are created, but tabTwo is attached only when the comments tab exists.
		View tabOne = ViewBuilder.setUpTabView(infoTabCaption, null, context);
		View tabTwo = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
		tabOne.setSelected(true);

		// getTabAt works here because setupWithViewPager has already created one tab per adapter
		// page.
		tabLayout.getTabAt(0).setCustomView(tabOne);

		if (confMan.isCommentFeatureEnabled()) {
			tabLayout.getTabAt(1).setCustomView(tabTwo);
		} else {
			tabsCount = 1;
		}

		// The info screen is tracked once here, because ViewPager does not call onPageSelected for
		// the page shown first.
		GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL_INFO_TAB);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// The tab caption, not the position, decides which screen is tracked.
				String caption = tabLayout.getTabAt(position).getText().toString();
				trackTabByCaption(caption);
			}

			public void onPageScrollStateChanged(int state) {}

			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {}
		});

		if (tabsCount == 1) hideTabLayout();
		tabLayout.setPadding(0, 0, 0, 0);
	}

	private void trackTabByCaption(String caption) {
		// A caption that matches neither stored caption tracks nothing.
		if (infoTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL_INFO_TAB);
		} else if (commentsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL_COMMENTS_TAB);
		}
	}

	@Override
	public String getController() {
		return "MenusDetailViewController";
	}

	@Override
	protected String getShareType() {
		return "menu";
	}
}
