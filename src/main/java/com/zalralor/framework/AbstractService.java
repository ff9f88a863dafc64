/*
 * Base for services that receive data callbacks. The constructor stores the preference manager, a
 * Handler on the main looper for posting work to the UI thread, and the service itself as its
 * context. The config manager is read in onCreate. All OnDataReadyListener callbacks are empty
 * hooks for subclasses to override.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;

public abstract class AbstractService extends Service implements OnDataReadyListener {
    protected Handler handler;
    protected PreferenceManager prefMan;
    protected Context context;
    protected ConfigManager confMan;
    
    public AbstractService() {
		prefMan = PreferenceManager.get();
		handler = new Handler(Looper.getMainLooper());
		context = this;
	}
    
    @Override
	public void onCreate() {
    	super.onCreate();
		confMan = ConfigManager.get();
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binding clients no interface to call.
		return null;
	}


    @Override
	public void onDataReady(Object obj) {
		// optional
	}


	@Override
	public void onDataReady(Object obj, String returnDetail) {
		// optional
	}
	
	
	@Override
	public void onDataReady(Object obj, String returnDetail, Object paramObj) {
		// optional
	}
	
	@Override
	public void onDataError(Exception e) {
		// optional
	}
	
	@Override
	public void onDataError(Exception e, String returnDetail) {
		// optional
	}
	
	@Override
	public void onDataError(Exception e, String returnDetail, Object o) {
		// optional
	}
}
