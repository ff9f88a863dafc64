package com.zalralor.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.IMediaPlayerLayout;
import com.turfpath.app_23335.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's screens: the configuration and settings, a UI handler, a background executor,
 * the extras every section is started with, and the themed toolbar.
 */
public class BaseActivity extends AppCompatActivity implements OnDataReadyListener {

	protected Context context;
	protected Handler handler;
	protected ExecutorService executor;
	protected ConfigManager confMan;
	protected PreferenceManager prefMan;
	protected RxPermissions rxPermissions;

	/** the extras the screen was started with (empty when it was started with none) */
	protected Bundle extras;
	protected String title;
	protected String controller;
	protected String categoryId;
	/** the item shown (extra "guid") */
	protected String itemId;
	protected String imageUrl;
	protected String initiator;
	protected String commentType = "";
	/** url endpoint derived from config */
	protected String serviceUrl;
	/** whether the screen's data has been shown once */
	protected boolean initialized;
	private boolean playerAttached;

	protected RelativeLayout progress;
	/** posted when a screen's data can't be had: the screen stops showing its progress */
	protected StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (progress != null)
				progress.setVisibility(View.GONE);
		}
	};
	protected View toolbar;
	protected List<View> toolbarButtons = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler();
		executor = Executors.newSingleThreadExecutor();
		rxPermissions = new RxPermissions(this);
		initConfigManager();
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		processExtras();
	}

	/** the views' part, once the screen's layout is set: the toolbar */
	protected void init() {
		initToolBar();
	}

	protected void initConfigManager() {
		prefMan = PreferenceManager.get();
		confMan = ConfigManager.get();
	}

	protected void processExtras() {
		if (extras == null)
			return;
		title = extras.getString("title", title);
		controller = extras.getString("controller", controller);
		categoryId = extras.getString("mCategoryId", categoryId);
		itemId = extras.getString("guid", itemId);
		imageUrl = extras.getString("image_url", imageUrl);
		initiator = extras.getString("initiator", initiator);
	}

	/** the screen's player bar, if its layout has one, follows the player while the screen shows: attached at the
	 * first resume, reattached at the next ones */
	@Override
	protected void onResume() {
		super.onResume();
		IMediaPlayerLayout player = getMediaplayerLayout();
		if (player == null)
			return;
		if (playerAttached)
			player.reattach();
		else
			player.attach();
		playerAttached = true;
	}

	@Override
	protected void onPause() {
		IMediaPlayerLayout player = getMediaplayerLayout();
		if (player != null)
			player.cleanup();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (executor != null)
			executor.shutdownNow();
		super.onDestroy();
	}

	// ---- toolbar ----

	protected void initToolBar() {
		toolbar = findViewById(R.id.toolbar);
	}

	protected void configToolBar() {
		configToolBar(title);
	}

	/** the themed toolbar with the title and a back button */
	protected void configToolBar(String title) {
		initToolBar();
		ViewBuilder.toolBar(toolbar, title, this);
	}

	protected void setToolbarValue(String value) {
		TextView tv = getTitleTextView();
		if (tv != null)
			tv.setText(value);
	}

	protected TextView getTitleTextView() {
		return toolbar == null ? null : (TextView) toolbar.findViewById(R.id.toolbar_title);
	}

	protected void hideToolbarBackBtn() {
		ViewBuilder.hideToolbarBackBtn(toolbar);
	}

	public View addFontIconToToolBar(int icon) {
		View view = ViewBuilder.addFontIconToToolBar(toolbar, icon);
		if (view != null)
			toolbarButtons.add(view);
		return view;
	}

	protected View addTextButtonToToolBar(int resId) {
		return addTextButtonToToolBar(resId, false);
	}

	/** a text button on the toolbar, coloured as the action panel's icons when asked */
	protected View addTextButtonToToolBar(int resId, boolean coloredText) {
		View view = ViewBuilder.addTextIconToToolBar(toolbar, resId);
		if (view != null) {
			if (coloredText)
				((TextView) view.findViewById(R.id.text_toolbar_button))
						.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
			toolbarButtons.add(view);
		}
		return view;
	}

	// ---- content ----

	/** the theme's content background */
	public void initBackground() {
		ViewBuilder.backgroundStyle(getWindow().getDecorView());
	}

	/** no ad network is configured in this app */
	protected void initAdNetwork() {
	}

	protected void requestAd() {
	}

	protected IMediaPlayerLayout getMediaplayerLayout() {
		return (IMediaPlayerLayout) findViewById(R.id.media_player);
	}

	// ---- data callbacks: overridden by the screens that load data ----

	@Override
	public void onDataReady(Object obj, String tag) {
	}

	@Override
	public void onDataReady(Object obj, String tag, Object result) {
	}

	@Override
	public void onDataReady(Object obj) {
	}

	@Override
	public void onDataError(Exception ex, String tag) {
	}

	@Override
	public void onDataError(Exception ex, String tag, Object result) {
	}

	@Override
	public void onDataError(Exception ex) {
	}
}
