/*
 * Shows one album's detail screen: header texts, cover image, share data, a buy button and a pager
 * with info and comments tabs. onCreate loads the layout and views, then getDetail requests fresh
 * data for itemId. onDataReady stores the result in detailDataReady and posts it to the handler,
 * where the views are filled. The first non-empty response also builds the tab pager; later ones
 * only refresh the header, share values and buy button. onDestroy disables the runnable before the
 * base teardown.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

public class DiscographyDetailActivity extends BaseSocialActivity {

	public final static String TAG = DiscographyDetailActivity.class.getName();
	
	/**
	 * Upper-cased tab captions, kept so page changes can be matched back to a tab by its text.
	 */
	private String commentsTabCaption, infoTabCaption;
	private DataRow item;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY_ALBUM_DETAIL);
		
		init();
		// viewPager must be assigned before getDetail, because setupViewPager uses it once the
		// response arrives.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initAppBar(false);
		getDetail();
	}

	@Override
	protected void onDestroy() {
		// Disabled before super.onDestroy so the posted runnable is switched off before the base
		// class tears down.
		detailDataReady.setEnabled(false);
		super.onDestroy();
	}
	
	@Override
	protected String getShareType() {
		return "discography";
	}

	@Override
	protected void getDetail() {
		String url = confMan.getDiscographyDetailUrl(itemId);
		DataAccess dao = DataAccess.newInstance();
		// Asks for fresh data rather than a possibly cached copy, with this activity receiving
		// onDataReady.
		dao.getFreshData(url, "DiscographyDetailActivity", this);
	}

	//Handles detail response.
	@Override
	public void onDataReady(Object data) {
		detailDataReady.setData(data);
		handler.post(detailDataReady);
	}
	
	private final DataReadyRunnable detailDataReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			DiscographyModel model = (DiscographyModel) data;
			item = model.getFirst();
			// With no first row the screen stays as laid out and initialized stays false, so a
			// later response can still build the pager.
			if (item == null) {
				return;
			}
			String title = item.getValue(DiscographyModel.TITLE);
			titleTV.setText(title);
			setToolbarValue(title);
			titleTV.setMaxLines(2);
			String labelValue = item.getValue(DiscographyModel.RECORD_LABEL);
			if (!Utils.isEmpty(labelValue)) {
				descriptionTV.setText(labelValue);
				descriptionTV.setMaxLines(1);
			}
			else {
				descriptionTV.setVisibility(View.GONE);
			}
			String yearValue = item.getValue(DiscographyModel.RELEASE_YEAR);
			if (!Utils.isEmpty(yearValue)) {
				additionalInfoTV.setVisibility(View.VISIBLE);
				additionalInfoTV.setText(yearValue);
			}
			else {
				additionalInfoTV.setVisibility(View.GONE);
			}
			// imageUrl is a shared field; the share values set below reuse it.
			imageUrl = UrlUtils.getDetailImageUrl(item);
			if (!Utils.isEmpty(imageUrl)) {
				Glide.with(DiscographyDetailActivity.this)
				.load(imageUrl)
				.asBitmap()
				.centerCrop()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.listener(shareClickListener.getShareImageRequestListener())
				.into(thumbnailIV);
				
				setBlurredHeaderImage(imageUrl);
			}
			else {
				thumbnailIV.setVisibility(View.GONE);
			}
			
			// Share text is the description with HTML stripped, and the share link is the store
			// URL.
			shareClickListener.setShareValues(title, Strings.convertToNonHtml(item.getValue(DiscographyModel.DESCRIPTION)), 
					imageUrl, item.getValue(DiscographyModel.SEVEN_DIGITAL_URL));
			
			// Only the first response builds the pager; later ones hide the previous buy button
			// before setupBuyButton makes a new one, so two are not left visible.
			if (!initialized) {
				setupViewPager(viewPager);
				buyButton = setupBuyButton(item.getValue(DiscographyModel.SEVEN_DIGITAL_URL),
						R.string.buy_album, GAAction.BUY_DISCOGRAPHY_ALBUM);
			} else {
				if (buyButton != null) {
					buyButton.setVisibility(View.GONE);
				}
				buyButton = setupBuyButton(item.getValue(DiscographyModel.SEVEN_DIGITAL_URL),
						R.string.buy_album, GAAction.BUY_DISCOGRAPHY_ALBUM);
			}
			initialized = true;
		}
	};
	
	private void setupViewPager(ViewPager viewPager) {
		// Keeps up to two pages on each side alive, more than the two tabs this screen can have.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		commentsTabCaption = getString(R.string.comments).toUpperCase();
		infoTabCaption = getString(R.string.info).toUpperCase();

		// A missing description becomes an empty string, which skips the info tab below.
		String description =
				TextUtils.isEmpty(item.getValue(DiscographyModel.DESCRIPTION)) ? ""
						: WebHelper.constructWebDetail(item.getValue(DiscographyModel.DESCRIPTION));

		if (!TextUtils.isEmpty(description)) {
			adapter.addFragment(WebBasedFragment.newInstance(description, false), infoTabCaption);
		}
		if (confMan.isCommentFeatureEnabled()) {
			CommentsListFragment commentsFragment = new CommentsListFragment();
			// The activity's extras Bundle is reused as the comments fragment's arguments, with
			// comment type, item GUID and controller name added.
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			commentsFragment.setArguments(extras);
			adapter.addFragment(commentsFragment, commentsTabCaption);

		}
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
		// counter is both the number of tabs given custom views and the index of the next one.
		// Example: description present and comments enabled gives info at 0, comments at 1,
		// counter 2; comments only gives comments at 0 and counter 1.
		int counter = 0;
		View infoView = ViewBuilder.setUpTabView(infoTabCaption, null, context);
		View commentsView = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
		infoView.setSelected(true);
		if (!Utils.isEmpty(description)) {
			tabLayout.getTabAt(0)
					.setCustomView(infoView);
			GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY_ALBUM_INFO_INFO_TAB);
			counter++;
		}
		if (confMan.isCommentFeatureEnabled()) {
			tabLayout.getTabAt(counter++).setCustomView(commentsView);
			// counter is 1 here only when comments is the sole tab, so the comments screen is
			// tracked as the one first shown.
			if (counter == 1) {
				GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY_ALBUM_INFO_COMMENTS_TAB);
			}
		}
		// A single tab hides the tab strip; with two tabs it stays, and with none counter is 0 and
		// nothing is hidden.
		if (counter == 1) {
			hideTabLayout();
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// The selected tab's text is matched against the stored captions to choose the
				// screen to track.
				String id = tabLayout.getTabAt(index).getText().toString();
				trackTabByCaption(id);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}

		});
		tabLayout.setPadding(0, 0, 0, 0);
	}

	/**
	 * Relies on both captions having been set in setupViewPager; a caption matching neither tracks
	 * nothing.
	 */
	private void trackTabByCaption(String caption) {
		if (infoTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_INFO_TAB);
		} else if (commentsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_COMMENTS_TAB);
		}
	}

	@Override
	public String getCommentType() {
		return "discography";
	}

	@Override
	public String getController() {
		// Controller name handed to the comments fragment in its arguments.
		return "DiscDetailViewController";
	}
}
