/*
 * Startup task whose execute sends a background HTTP GET to the band URL from ConfigManager.
 * doInBackground returns the response string, and nothing here reads that result.
 */
package com.zalralor.devpackage.startup;

import android.os.AsyncTask;
import android.os.Handler;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;

class RecordLoginTask extends StartupTaskAbstract {
	static final String TAG = RecordLoginTask.class.getName();
	
	RecordLoginTask(Handler target) {
		super(target);
	}
	
	@Override
	public void execute() {
    	new RecordLogin().execute();
	}
	
	private class RecordLogin extends AsyncTask<Void, Void, String> {
		
    	@Override
    	protected String doInBackground(Void... v) {
    		
    		String url = ConfigManager.get().getBandUrl();
            return HttpClient.get().makeHttpGetRequestGetString(url);
    	}
    	
	}
}
