/*
 * Shows a single tweet fetched by its guid, with an optional comments tab below it. onCreate
 * builds the screen and starts the request. The DataAccess callback hands the first row of the
 * result to the newsReady runnable, posted on the handler, which fills the header views, image and
 * share values, and builds the comments pager on its first run only. Taps on the image, title or
 * description open a profile through profileListener, which newsReady creates.
 */
package com.zalralor.devpackage.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class TwitterDetailActivity extends BaseSocialActivity {

	public static final String TAG = TwitterDetailActivity.class.getName();
	private DataRow row;
	private OnAvatarClickListener profileListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		init();
		initAppBar(false);
		// Falls back to the tweet-info string when no title was supplied.
		title = TextUtils.isEmpty(title) ? getString(R.string.tweet_info) : title;
		initAdNetwork();
		requestAd();
		getNews();
		GATrackingHelper.trackScreen(GAScreen.TWITTER_DETAIL);
	}

	@Override
	protected void onDestroy() {
		// Both runnables can already be queued on the handler by a late callback, so they are
		// disabled before the base teardown.
		newsReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

	private void getNews() {
		// The detail URL is keyed by the guid from the launch extras. Results arrive in
		// onDataReady or onDataError.
		serviceUrl = confMan.getNewsDetailUrl(getGuid());
		DataAccess.newInstance().getData(serviceUrl, AppSections.TWITTER_DETAIL, this);
	}

	public void onDataError(Exception e) {
		handler.post(error);
	}

	public void onDataReady(Object o) {
		NewsModel model = (NewsModel) o;

		// Only the first row of the response is shown. With no row, the error runnable is posted
		// instead, and its body is empty.
		DataRow row = model.getFirst();
		newsReady.setData(row);

		if (row != null)
			handler.post(newsReady);
		else
			handler.post(error);

	}

	private Runnable viewTwitterProfile = new Runnable() {
		@Override
		public void run() {
			// Only newsReady sets profileListener, and it installs the click listeners that reach
			// this runnable in the same pass.
			profileListener.onClick(thumbnailIV);
		}
	};

	private StateCheckRunnable error = new StateCheckRunnable() {
		public void execute() {
		}
	};

	private DataReadyRunnable newsReady = new DataReadyRunnable() {
		public void execute() {
			String date = "";
			row = (DataRow) data;
			// The row's own type goes into commentType, while getCommentType always answers
			// twitter.
			commentType = row.getValue(NewsModel.TYPE);

			// Without a publish date, the description still ends in a comma and a space.
			if (!Utils.isEmpty(row.getValue(NewsModel.PUB_DATE)))
				date = Strings.build(getString(R.string.posted), " ", DateUtil.getTimeElapsed(row.getValue(NewsModel.PUB_DATE)));

			String twitterMessage = row.getValue(NewsModel.FULLPOST);
			profileListener = new OnAvatarClickListener(TwitterDetailActivity.this, null, row.getValue(NewsModel.TITLE));
			titleTV.setText(twitterMessage);
			setToolbarValue(twitterMessage);
			titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
			descriptionTV.setText(getString(R.string.twitter_sign) + row.getValue(NewsModel.TITLE) + ", " + date);
			imageUrl = UrlUtils.getDetailImageUrl(row);
			// With no image URL the thumbnail is hidden. Otherwise the image loads as a bitmap
			// with the share listener attached, and the header gets a blurred copy.
			if (Utils.isEmpty(imageUrl)) {
				thumbnailIV.setVisibility(View.GONE);
			} else {
				Glide.with(TwitterDetailActivity.this)
					.load(imageUrl)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.listener(shareClickListener.getShareImageRequestListener())
					.into(thumbnailIV);

				setBlurredHeaderImage(imageUrl);
			}

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewTwitterProfile.run();
				}
			};

			thumbnailIV.setOnClickListener(listener);
			descriptionTV.setOnClickListener(listener);
			titleTV.setOnClickListener(listener);

			// The pager is built only on the first successful load. Later loads refresh only the
			// views and share values.
			if (!initialized) setupViewPager(viewPager);
			shareClickListener.setShareValues(twitterMessage, null, imageUrl, null);

			initialized = true;
		}
	};

	@Override
	public String getGuid() {
		return extras.getString("guid");
	}

	@Override
	public String getController() {
		return "NewsDetailViewController";
	}

	@Override
	public String getCommentType() {
		// String concatenation yields the enum name, "twitter".
		return "" + NewsModel.NewsTypes.twitter;
	}

	@Override
	protected String getShareType() {
		return "tweet";
	}

	@Override
	protected void getDetail() {
		// details are loaded through getNews()
	}

	private void setupViewPager(ViewPager viewPager) {
		// Runs only with comments enabled. It builds a single comments tab whose fragment gets the
		// guid, comment type and controller written into the activity's extras.
		if (confMan.isCommentFeatureEnabled()) {
			viewPager.removeAllViews();
			TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
			CommentsListFragment fragment = new CommentsListFragment();
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			fragment.setArguments(extras);
			adapter.addFragment(fragment, getString(R.string.comments).toUpperCase());
			viewPager.setAdapter(adapter);
			tabLayout.setupWithViewPager(viewPager);
			View selectedTab = ViewBuilder.setUpTabView(getString(R.string.comments).toUpperCase(), null, context);
			selectedTab.setSelected(true);
			tabLayout.getTabAt(0).setCustomView(selectedTab);
			tabLayout.setPadding(0,0,0,0);
		}
		// The tab strip is hidden in both cases.
		hideTabLayout();
	}
}
