package com.zalralor.helpers;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.zalralor.di.ApplicationComponent;
import com.zalralor.di.DaggerApplicationComponent;
import com.zalralor.di.module.ApplicationModule;

/** The application: the app-wide Context, the Dagger component and the analytics tracker. */
public class App extends Application {

	private static App instance;
	private static Tracker tracker;
	private ApplicationComponent component;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context get() {
		return instance;
	}

	public static synchronized Tracker getTracker() {
		if (tracker == null)
			tracker = new Tracker();
		return tracker;
	}

	public ApplicationComponent getComponent() {
		if (component == null)
			component = DaggerApplicationComponent.builder()
					.applicationModule(new ApplicationModule(this))
					.build();
		return component;
	}
}
