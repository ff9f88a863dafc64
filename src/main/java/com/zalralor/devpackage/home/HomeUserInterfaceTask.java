/*
 * Builds the home screen: it sets the layout, picks the window background, starts the gallery
 * task, wires the toolbar icons and loads an optional grid background image. The launcher is then
 * initialized and linked to its page indicator. Each click handler starts an activity through the
 * shared activity reference. The Rover inbox reload updates the unread badge asynchronously. The
 * visibility of each icon is decided by config flags, preferences or the app_id.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.rover.RoverActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.FontIcon;
import com.zalralor.views.PageControl;
import com.zalralor.views.ScaledImageView;

import io.rover.Rover;
import io.rover.model.Message;

import java.util.List;

class HomeUserInterfaceTask extends HomeTaskAbstract {

	static final String	TAG	= HomeUserInterfaceTask.class.getName();

	private RelativeLayout windowContainer;

	HomeUserInterfaceTask(final BaseActivity act) {
		super(act);
	}

	@Override
	public void execute() {
		// The content view has to be set first, because every findViewById below depends on it.
		activity.setContentView(R.layout.activity_home);
		windowContainer = activity.findViewById(R.id.home_window_container);
		
		// The "coverflow" style gets a plain black background; every other style uses the shared
		// window background builder.
		if(confMan.getValue(R.string.K_HOME_VIEW_STYLE).equalsIgnoreCase("coverflow")){
			windowContainer.setBackgroundColor(Color.BLACK);
		} else {
			ViewBuilder.windowBackground(windowContainer);
		}
		
		new HomeGalleryTask(activity).execute();
		initActionControls();
		
		final String gridBgUrl = ThemeManager.get().getBackgroundUrl(R.string.K_GRID_BG);
		final ScaledImageView gridImage = activity.findViewById(R.id.launcher_bg);
		
		// With no grid background URL the image view keeps its layout-defined state.
		if(!Utils.isEmpty(gridBgUrl)){
			Glide.with(activity)
					.load(gridBgUrl)
					.asBitmap()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							// The float cast avoids integer division. For example, a 720x360
							// bitmap on a 1080-wide device gives a ratio of 1.5 and a height of
							// 540, so the aspect ratio is kept.
							float ratio = (float) Utils.getDeviceWidth() / width;
							int newHeight = (int) (ratio * height);

							RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) gridImage.getLayoutParams();
							imageLayoutParams.height = newHeight;
							imageLayoutParams.width = Utils.getDeviceWidth();

							gridImage.setLayoutParams(imageLayoutParams);
							gridImage.setVisibility(View.VISIBLE);
							gridImage.requestLayout();
							gridImage.setImageBitmap(bitmap);
						}
					});
		}

		final LauncherHorizontalView launcher = activity.findViewById(R.id.launcher);
		// The launcher is initialized before it receives its page control.
		launcher.init();
		final PageControl pageControl = activity.findViewById(R.id.page_control);
		// These apps use a light gray active page indicator.
		final boolean isApp119964 = "119964".equals(activity.getString(R.string.app_id));
		final boolean isApp82879 = "82879".equals(activity.getString(R.string.app_id));
		final boolean isApp122623 = "122623".equals(activity.getString(R.string.app_id));
		if(isApp119964 || isApp82879 || isApp122623)
			pageControl.setActiveColor(Color.LTGRAY);
		launcher.setPageControl(pageControl);
	}

	private void initActionControls() {

		final FontIcon actIcon = activity.findViewById(R.id.recent_activities_icon);
		// The icon glyphs come from this asset font, so the FontIcon shows its symbol only after
		// the typeface is set.
		final Typeface typeface = Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf");
		actIcon.setTypeface(typeface);

		actIcon.setOnClickListener(v -> {
			Intent intent = new Intent(App.get(), RecentActivitiesListActivity.class);
			activity.startActivity(intent);
		});

		View roverIconLayout = activity.findViewById(R.id.rover_icon_layout);
		boolean roverEnabled = Utils.isTrue(App.get().getString(R.string.rover_enabled));
		// The rover_enabled string decides whether the inbox icon is shown.
		roverIconLayout.setVisibility(roverEnabled ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.rover_icon_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(App.get(), RoverActivity.class);
				activity.startActivity(intent);
			}
		});

		Rover.reloadInbox(new Rover.OnInboxReloadListener(){
			@Override
			public void onSuccess(List<Message> messages) {
				// Only unread messages are counted toward the badge.
				int unread = 0;
				for (Message message : messages) {
					if (!message.isRead()) {
						unread++;
					}
				}
				TextView unreadCount = (TextView) activity.findViewById(R.id.rover_unread_count);
				if(unread > 0){
					unreadCount.setVisibility(View.VISIBLE);
					// The count is concatenated into a String, because TextView.setText(int) would
					// treat a bare int as a resource id.
					unreadCount.setText(""+unread);
				} else {
					// The badge hides when nothing is unread; on failure it is left as it was.
					unreadCount.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure() {

			}
		});

		final View searchIconLayout = activity.findViewById(R.id.search_icon_layout);
		searchIconLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(App.get(), SearchResultsActivity.class);
				activity.startActivity(intent);
			}
		});

		// Lyft Button click listener
		final View lyftIconLayout = activity.findViewById(R.id.lyft_btn_layout);
		final View lyftIcon = activity.findViewById(R.id.lyft_btn);
		lyftIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// The new-task flag lets the view intent launch another app's activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				final String clientId = "YOUR_LYFT_CLIENT_ID";
				final String pickupLatitude = "40.740167";
				final String pickupLongitude = "-74.167403";

				// When the package is installed, its ride-type deep link is opened with a
				// destination. Otherwise a signup web page opens in its place.
				final boolean isLyftInstalled = Utils.isPackageInstalled("me.lyft.android");
				if (isLyftInstalled) {

					final String deeplink_uri = "lyft://ridetype" +
					"?id=lyft" +
					"&destination[latitude]=" + pickupLatitude +  // DROP OFF LATITUDE
					"&destination[longitude]=" + pickupLongitude + // DROP OFF LONGITUDE
					"&partner=" + clientId;

					intent.setData(Uri.parse(deeplink_uri));
				}
				else {

					final String deeplink_uri = "https://www.lyft.com/signup/SDKSIGNUP" +
					"?clientId=" + clientId +
					"&sdkName=android_direct";

					intent.setData(Uri.parse(deeplink_uri));
				}
				activity.startActivity(intent);
			}
		});

		// This button is shown for one app_id only.
		lyftIconLayout.setVisibility("82879".equals(activity.getString(R.string.app_id)) ? View.VISIBLE : View.GONE);

		searchIconLayout.setVisibility(confMan.isSearchFeatureEnabled() ? View.VISIBLE : View.GONE);
		// The activity icon needs both the feed flag and the "app_enabled" preference, which
		// defaults to true.
		actIcon.setVisibility(confMan.isActivityFeedEnabled() && PreferenceManager.get().getBoolean("app_enabled", true) ? View.VISIBLE : View.GONE);

		ViewGroup signal360Btn = (ViewGroup) activity.findViewById(R.id.signal360_container);
		// The button view is inflated only under the same two conditions that control the
		// container's visibility below.
		if(confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")){
			View signalIconView = activity.getLayoutInflater().inflate(R.layout.signal360_button_layout, signal360Btn, false);
			signal360Btn.addView(signalIconView);
		}

		signal360Btn.setVisibility(confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal") ? View.VISIBLE : View.GONE);
	}


	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}
}
