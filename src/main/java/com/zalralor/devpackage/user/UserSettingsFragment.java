/*
 * Presents the user's account settings as checkbox preferences, loads their current state from the
 * user-account feed, and writes changes back when the screen stops. onCreate inflates the
 * preference XML, wires change listeners, removes the offline and fan wall entries when the
 * configuration does not enable them, then requests a fresh profile. The profile reaches
 * OnPrefDataReadyListener and is applied to the checkboxes on the main thread by dataReady, which
 * sets initialized; only after that do user edits set dirtyData. In onStop a dirty screen runs
 * UpdateAccountTask, which stores local flags, handles push registration, posts two account values
 * and then refetches the profile.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.Providers;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.gcm.ServerUtilities;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GooglePlayServicesHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSettingsFragment extends PreferenceFragment {
	
	static final String TAG = UserSettingsFragment.class.getName();
	
	/**
	 * Dialog id handed to the hosting activity's showDialog when offline content is switched on,
	 * so the activity's dialog callback receives this value.
	 */
	public static final int DIALOG_PROMPT_FOR_OFFLINE = 1;
	
	private PreferenceScreen preferenceScreen;
	private CheckBoxPreference directMessaging;
	private CheckBoxPreference locationServices;
	private CheckBoxPreference fanwallAutoRefresh;
	private CheckBoxPreference pushNotifications;
	private CheckBoxPreference geofencedMessaging;
	private CheckBoxPreference offlineContent;
	
	private boolean clientUsesBatch;
	private boolean finishedBatch;
	private boolean fanwallEnabled;
	/**
	 * Stays false until dataReady has applied a profile; both change listeners ignore edits while
	 * it is false.
	 */
	private boolean initialized;
	/**
	 * Set in onStop and cleared in onStart so a profile arriving while the screen is stopped is
	 * stored but not applied to the views.
	 */
	private boolean stopping;
	/**
	 * Set by the change listeners once initialized; onStop only pushes settings when it is true.
	 */
	private boolean dirtyData;
	
	/**
	 * Latest profile row, written by the data listener and read by dataReady.
	 */
	private DataRow item;
	
	private ConfigManager confMan = ConfigManager.get();
	private PreferenceManager prefMan = PreferenceManager.get();
	
	/**
	 * Bound to the main looper so the posted runnables update preference views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private OnPrefDataReadyListener onPrefDataReadyListener = new OnPrefDataReadyListener();
	
	private OnPreferenceChangeListener dirtyDataListener = new OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (initialized) {
				dirtyData = true;
			}
			// Returning true accepts the change so the preference persists the new value.
			return true;
		}
		
	};
	
	private OnPreferenceChangeListener offlineCheckListener = new OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (initialized) {
				dirtyData = true;
				
				// The checkbox still holds its old state here
				if(!finishedBatch){
					// A box unchecked before the tap is being turned on, so the offline prompt is
					// shown; a checked box is being turned off and the download is stopped. After
					// a finished batch neither happens.
					if(!((CheckBoxPreference)preference).isChecked()){
						startBatchDownload();
					}else{
						stopBatchDownload();
					}
				}
			}
			return true;
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.user_settings);
		
		// The key must match the root screen in user_settings, since removePreference is called on
		// it.
		preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
		createOfflineContent();
		createLocationServices();
		createFanwallAutoRefresh();
		createPushNotifications();
		createDirectMessaging();
		createGeofencedMessaging();
		createPrivacyPolicy();
		
		getUserProfile(true);
	}
	
	private void getUserProfile(boolean fresh) {
		String url = confMan.getUserAccountUrl();
		if (fresh) {
			DataAccess.newInstance().getFreshData(url, AppSections.USER_ACCOUNT, onPrefDataReadyListener);
		} else {
			DataAccess.newInstance().getData(url, AppSections.USER_ACCOUNT, onPrefDataReadyListener);
		}
	}
	
	private void createOfflineContent() {
		
		String offlineMode = confMan.getValue(R.string.K_OFFLINE_MODE, "none");
		// Any configured offline mode other than the default "none" enables the checkbox; "none"
		// removes it from the screen.
		clientUsesBatch = !offlineMode.equals("none");
		// Read once at creation; the offline listener checks it to skip starting or stopping
		// downloads after a finished batch.
		finishedBatch = prefMan.getBoolean("batchDownloadFinished", false);
		
		offlineContent = (CheckBoxPreference) findPreference("offline_content");
		if (clientUsesBatch) {
			offlineContent.setOnPreferenceChangeListener(offlineCheckListener);
		} else {
			preferenceScreen.removePreference(offlineContent);
		}
		
	}
	
	private void createLocationServices() {
		locationServices = (CheckBoxPreference) findPreference("location_services");
		locationServices.setOnPreferenceChangeListener(dirtyDataListener);
	}
	
	private void createFanwallAutoRefresh() {
		fanwallAutoRefresh = (CheckBoxPreference) findPreference("fanwall_auto_refresh");
		// The fan wall checkbox is kept only when the configuration contains that section.
		fanwallEnabled = confMan.hasSection("FanWallViewController");
		if (fanwallEnabled) {
			fanwallAutoRefresh.setOnPreferenceChangeListener(dirtyDataListener);
		} else {
			preferenceScreen.removePreference(fanwallAutoRefresh);
		}
	}
	
	private void createPushNotifications() {
		pushNotifications = (CheckBoxPreference) findPreference("push_notifications");
		pushNotifications.setOnPreferenceChangeListener(dirtyDataListener);
	}
	
	private void createDirectMessaging() {
		directMessaging = (CheckBoxPreference) findPreference("direct_messaging");
		directMessaging.setOnPreferenceChangeListener(dirtyDataListener);
	}
	
	private void createGeofencedMessaging() {
		geofencedMessaging = (CheckBoxPreference) findPreference("geofenced_messaging");
		geofencedMessaging.setOnPreferenceChangeListener(dirtyDataListener);
	}

	private void createPrivacyPolicy() {
		String url = Providers.MORO_PRIVACY_URL;

		String certType = prefMan.getString("certType");
		// A "whitelabel" certificate type swaps in a fixed alternative privacy URL; any other
		// value, including null, keeps the default because equals is called on the literal.
		if ("whitelabel".equals(certType))
			url = "http://privacy-host.example/home/privacy";

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Preference privacyPolicy = findPreference("privacy_policy");
		// Attaching a view intent makes a tap on the entry open the URL instead of a nested
		// settings screen.
		privacyPolicy.setIntent(intent);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopping = true;
		// Settings are pushed on each stop while dirtyData is set.
		if (dirtyData) {
			UpdateAccountTask task = new UpdateAccountTask();
			task.execute();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		stopping = false;
	}
	
	private void startBatchDownload(){
		getActivity().showDialog(DIALOG_PROMPT_FOR_OFFLINE);
	}
	
	private void stopBatchDownload(){
		BatchDownloadManager.get().stop();
	}

	private class OnPrefDataReadyListener extends OnDataReadyAdapter {
		
		@Override
		public void onDataError(Exception ex) {
			handler.post(error);
		}

		@Override
		public void onDataReady(Object data) {
			// Only the first row of the parsed model is used. It is stored even while stopping, so
			// only the view update is skipped.
			UserProfileModel userProfileModel = (UserProfileModel) data;
			item = userProfileModel.getFirst();
			if (!stopping) {
				handler.post(dataReady);
			}
		}
		
	}
	
	private Runnable dataReady = new Runnable() {
		
		@Override
		public void run() {
			boolean enabled = false;
			
			// On only when the server value is exactly "1"; an empty or any other value leaves the
			// box unchecked.
			String value = item.getValue(R.string.K_DIRECT_MESSAGING);
			enabled = !Utils.isEmpty(value) && value.equals("1");
			directMessaging.setChecked(enabled);
			
			// The push checkbox reflects local registration state, not the profile.
			if(PreferenceManager.get().getBoolean("registered_gcm")) {
				pushNotifications.setChecked(true);
			} else {
				pushNotifications.setChecked(false);
			}

			if (clientUsesBatch) {
				// Local defaults apply when nothing is stored: offline off, fan wall refresh and
				// geofencing on.
				offlineContent.setChecked(prefMan.getBoolean("userAcceptedBatch", false));
			}
			
			if (fanwallEnabled) {
				fanwallAutoRefresh.setChecked(prefMan.getBoolean("fanwallAutoRefreshEnabled", true));
			}
			
			geofencedMessaging.setChecked(prefMan.getBoolean("geofencing_enabled", true));
			
			value = item.getValue(R.string.K_SAVE_LOCATION);
			enabled = !Utils.isEmpty(value) && value.equals("1");
			locationServices.setChecked(enabled);
			
			// Set last so the listeners only count edits once every checkbox shows the loaded
			// state.
			initialized = true;
		}
		
	};
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			MoroToast.makeText(R.string.error_loading_user_settings, Toast.LENGTH_SHORT);
		}
		
	};

	private class UpdateAccountTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * Copied from the views in onPreExecute on the UI thread so doInBackground never reads
		 * preference views.
		 */
		private boolean directMsgChecked;
		private boolean locationChecked;
		
		@Override
		protected void onPreExecute() {
			
			// Local-only flags are written to preferences first; only two values reach the server.
			if (clientUsesBatch) {
				prefMan.setBoolean("userAcceptedBatch", offlineContent.isChecked());
			}
			if (fanwallEnabled) {
				prefMan.setBoolean("fanwallAutoRefreshEnabled", fanwallAutoRefresh.isChecked());
			}
			prefMan.setBoolean("geofencing_enabled", geofencedMessaging.isChecked());

			String gcmToken = PreferenceManager.get().getString("gcm_token");
			// Checked and not yet registered starts registration; checked and already registered
			// does nothing; unchecked unregisters with the stored token.
			if(pushNotifications.isChecked()) {
				if(!PreferenceManager.get().getBoolean("registered_gcm")) {
					GooglePlayServicesHelper.registerGCMUser(getActivity());
				}
			} else {
				ServerUtilities.unregister(App.get(), gcmToken);
			}

			directMsgChecked = directMessaging.isChecked();
			locationChecked = locationServices.isChecked();
			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = confMan.getUserProfileUpdateUrl();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Values go out as Boolean.toString text, e.g. a checked box sends "true", while
			// dataReady reads "1" as on.
			nameValuePairs.add(new BasicNameValuePair("direct_messaging",
					Boolean.toString(directMsgChecked)));
			nameValuePairs.add(new BasicNameValuePair("save_location",
					Boolean.toString(locationChecked)));
			String result = HttpClient.get().postRequest(url, nameValuePairs);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The post result is ignored; a fresh profile is fetched so the boxes show what the
			// server now holds, applied only if the screen is not stopping.
			getUserProfile(true);
		}
		
	}
	
}
