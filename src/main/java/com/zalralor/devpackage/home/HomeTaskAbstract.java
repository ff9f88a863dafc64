/*
 * Base class for the home screen's tasks. It holds the activity, a main-thread Handler, an
 * optional target Handler supplied by the caller, and the config and preference singletons. The
 * lifecycle methods are empty defaults. Subclasses must still supply start and stop.
 */
package com.zalralor.devpackage.home;

import android.os.Handler;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.PreferenceManager;

abstract class HomeTaskAbstract implements IHomeTask {
	
	Handler		handler			= new Handler(Looper.getMainLooper());
	Handler		target;
	BaseActivity	activity;
	ConfigManager	confMan			= ConfigManager.get();
	PreferenceManager	prefMan			= PreferenceManager.get();
	
	/**
	 * True only when the app_id resource matches one of the two ids checked in the constructor.
	 */
	boolean isMoroConnect;
	
	HomeTaskAbstract(final BaseActivity activity)
	{
		this.activity = activity;
		final String appId = activity.getString(R.string.app_id);
		isMoroConnect = "1219".equals(appId) ||  "10404".equals(appId);
	}
	
	HomeTaskAbstract(final BaseActivity activity, final Handler handler)
	{
		this(activity);
		// Left null when the single-argument constructor is used.
		this.target = handler;
	}

	@Override
	public void execute() {
		// override me to implement
	}
	
	@Override
	public void resume() {
		// override me to implement
	}
	
	@Override
	public void pause() {
		// override me to implement
	}
	
	@Override
	public void destroy() {
		// override me to implement
	}
}
