/*
 * Shows signal content in a WebView and lets its pages call native features by navigating to
 * "sonicnotify:" URLs. shouldOverrideUrlLoading parses the action name and query parameters from
 * such a URL. handleAction then decodes an optional base64 JSON payload and dispatches to a
 * per-action handler, which often answers by loading a "javascript:" URL back into the page.
 * onCreate inflates the layout and stores the launching intent, and onResume processes it through
 * handleIntent, which loads either a card URI or the activation's URL (zip archives come through
 * SignalCache). The non-card path also registers a receiver that forwards heard codes to the page.
 * Several fields carry state between steps: mContentOrigin decides which pages may run actions,
 * and the pending camera, flashlight and action-sheet fields are read later by onActivityResult,
 * the delayed handler and onCreateDialog.
 */
package com.aldavio.sdk.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.SignalCache.CacheCallback;
import com.aldavio.sdk.core.internal.helpers.Base64;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalAudioCodeHeard;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.SignalUIActivityClient;
import com.aldavio.sdk.ui.internal.SignalResources;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SignalUIActivityClient, but canActivate returns false, so it never offers itself to
 * activate content.
 */
public class SignalContentWebViewActivity extends Activity implements SignalUIActivityClient {

	private static final String TAG = "SonicContentWebViewActivity";
	
	// KEY used for storing/saving and passing callbacks/values in bundle for action sheet/dialogs
	private static final String DIALOG_WEB_TITLE = "title";
	/**
	 * The values and callbacks lists stored under these keys are parallel, so the title at index i
	 * in the action sheet fires the callback at index i.
	 */
	private static final String DIALOG_WEB_VALUES = "values";
	private static final String DIALOG_WEB_CALLBACKS = "callbacks";
	
	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog; it only has to differ from
	 * any other dialog id used by this activity.
	 */
	private static final int 	   DIALOG_WEB_ID = 98765;
	/**
	 * Request code that onActivityResult matches to tell the camera capture result apart from
	 * other results.
	 */
	private static final int 	   REQUEST_CODE_CAMERA = 876554;
	/**
	 * SharedPreferences file behind the getValueForKey, saveKeyAndValue and removeValueForKey
	 * actions; values in it persist across launches of the activity.
	 */
	private static final String PREFS_WEB_STORAGE = ".sonic.web.storage"; // shared prefs filename
	
	// XML IDs
	private static final String LAYOUT_VIEWER = "signal_content_web_view_layout";
	private static final String ID_WEB_VIEW = "signal_content_web_view";
	private static final String ID_LOADING_LAYOUT = "signal_content_loading_layout";
	private static final String ID_LOADING_PROGRESSBAR = "signal_content_loading_progressbar";
	private static final String ID_TITLE = "signal_content_web_title";
	
	/**
	 * Set in onCreate; the code receiver checks it for null before forwarding codes.
	 */
	private WebView mWebView;
	/**
	 * mLoadingFinished and mRedirect together keep a redirected load from being marked finished
	 * too early. Trace: page A starts (mLoadingFinished false), then navigates to B through
	 * shouldOverrideUrlLoading, which sets mRedirect. A's onPageFinished sees mRedirect, leaves
	 * mLoadingFinished false and clears mRedirect, so only B's onPageFinished sets it true.
	 */
	private boolean mLoadingFinished = true;
	private boolean mRedirect = false;
	/**
	 * Pending results for a camera capture, read in onActivityResult. The takePicture and tweetPic
	 * handlers clear both before setting one, so at most one is set for a given capture.
	 */
	private String mWebPendingCallback, mWebPendingTweet;
	/**
	 * Current torch state; toggleFlashlight flips it on every call.
	 */
	private boolean mWebFlashlightOn;
	/**
	 * Created with the activity, so delayed flashlight runnables run on the thread that built the
	 * activity; onDestroy drops any that are still queued.
	 */
	private Handler mWebHandler = new Handler();
	/**
	 * False when the WebView wraps its content (the card layout); in that case the title view is
	 * not updated.
	 */
	private boolean layoutParamsOkay = true;
	/**
	 * Set by the action-sheet handler before showDialog, read by onCreateDialog and
	 * handleActionActionSheetResult, and set to null after a selection.
	 */
	private Bundle mWebDialogBundle;
	/**
	 * Launch intent waiting for onResume; it is set only in onCreate and cleared at the start of
	 * handleIntent, so it is processed once.
	 */
	private Intent mUnhandledIntent;
	private Camera mWebCamera;
	/**
	 * Activation from the current intent; it is passed to customActionOnContent.
	 */
	private SignalActivation content;
	private SharedPreferences mWebStorage;
	/**
	 * When true, finish() also reports the card as closed.
	 */
	private boolean mProximityCardMode = false;
	/**
	 * Stays null until content loads. originOf never returns null, so the origin check rejects
	 * every action until then.
	 */
	private String mContentOrigin; // scheme and host of the content loaded here: only its pages run sonic actions
	
	
	/*
	 *  Receiver that receives codes heard intents and passes them to the webview
	 */
	private BroadcastReceiver mSignalReceiver = new BroadcastReceiver() {
		
		// Codes come from the broadcast extra. Only SignalAudioCodeHeard carries a time interval;
		// any other type gets -1 and is filtered out below. Example: beacon 12 and time 3 load
		// javascript:didHearCode('12','3').
		@Override
		public void onReceive(Context context, Intent intent) {
		
			// Dont pass codes if the view is gone
			if (mWebView == null)
				return;
			
			// We only want to deal with heard codes
			if (!intent.getAction().equals("com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT"))
				return;
			
			// Pass the heard codes back to the webview for callbacks
			SignalCodeHeard channel = (SignalCodeHeard)intent.getExtras().getSerializable("com.aldavio.sdk.EXTRA_CHANNEL_CODE");
			
			long beaconCode = channel.getBeaconCode();
			long timeVal = channel instanceof SignalAudioCodeHeard ? ((SignalAudioCodeHeard)channel).getTimeInterval() : -1;

			// Only pass valid beacon and time codes to the webview
			if (beaconCode >= 0 && timeVal >= 0)
				mWebView.loadUrl(String.format("javascript:didHearCode('%s','%s');", beaconCode, timeVal));
			else
				Log.d(TAG, "Invalid beacon/time index, not passing to web view.");
			
		}
	};
	
	/**
	 * Handles page lifecycle callbacks, keeps every navigation inside this WebView, and turns
	 * "sonicnotify:" URLs into native actions.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		
		
		// Helper method for handling actions found in javascript
		private void handleAction(WebView view, String action, Map<String,String> params) {
			
			// Any exception from decoding or from a handler is caught at the end and logged, so a
			// bad action is dropped instead of leaving the WebView callback.
			try {
				
				JSONObject jsonObject = null;
				
				// The "json" parameter is URL-decoded, then base64-decoded, then turned into a
				// string with the platform default charset and parsed. Without it, data stays null
				// and a handler that reads fields throws, which the catch below logs.
				if (params.containsKey("json"))  {
					byte[] data = Base64.decode(URLDecoder.decode(params.get("json")));
					String jsonString = new String(data);
					jsonObject = new JSONObject(jsonString);
				}
				
				// Actions are matched ignoring case
				if (action.equalsIgnoreCase("/launch")) {
					
					handleActionLaunch(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/email")) {
					
					handleActionEmail(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/logEvent")) {
					
					handleActionLogEvent(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/customAction")) {
	
					handleActionCustomEvent(view,params,jsonObject);
							
				} else if (action.equalsIgnoreCase("/getuuid")) {
					
					handleActionGetUUID(view,params,jsonObject);
					
					
				} else if (action.equalsIgnoreCase("/actionsheet")) {
					
					handleActionActionSheet(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/tweet")) {
					
					handleActionTweet(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/tweetPic")) {
					
					handleActionTweetPic(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/takePicture")) {
					
					handleActionTakePicture(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/dismissKeyboard")) {
					
					handleActionDismissKeyboard(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/getValueForKey")) {
					
					handleActionGetValue(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/saveKeyAndValue")) {
					
					handleActionSaveValue(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/removeValueForKey")) {
					
					handleActionRemoveValue(view,params,jsonObject);
					
				} else if (action.equalsIgnoreCase("/flash")) {
					
					handleActionFlash(view,params,jsonObject);
					
				} else {
					Log.w(TAG,"Unknown action in handleAction(): " + action);
				}
				
				
			} catch (Exception e) {
				Log.d(TAG,"Failed to process Sonic Action: " + action + " params (" + params.toString() + ")", e);
			}
			
		}
		
		// Both title and values must be present. Each item must have "title" and "callback", or
		// getString throws and no sheet is shown.
		private void handleActionActionSheet(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			String title = null;
			JSONArray values = null;
			
			if (data.has("title"))
				title = data.getString("title");
			
			if (data.has("values"))
				values = data.getJSONArray("values");
			
			if (title == null || values == null) {
				Log.d(TAG,"To create an action sheet or dialog dynamically both title and values are required");
				return;
			}
			
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> callbacks = new ArrayList<String>();
			
			for (int idx=0; idx < values.length(); idx++) {
				JSONObject item = values.getJSONObject(idx);
				titles.add(item.getString("title"));
				callbacks.add(item.getString("callback"));
			}
			
			mWebDialogBundle = new Bundle();
			mWebDialogBundle.putString(DIALOG_WEB_TITLE, title);
			mWebDialogBundle.putStringArrayList(DIALOG_WEB_VALUES, titles);
			mWebDialogBundle.putStringArrayList(DIALOG_WEB_CALLBACKS, callbacks);
			
			// Removing the cached dialog first makes showDialog call onCreateDialog again, so the
			// sheet is rebuilt from the new bundle instead of showing the previous one.
			removeDialog(DIALOG_WEB_ID);
			showDialog(DIALOG_WEB_ID);
			
		}
		
		private void handleActionCustomEvent(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
			// A missing tag is sent as an empty string.
			String tag = data.has("tag") ? data.getString("tag") : "";
			Signal.get().customActionOnContent(content, tag);
			
		}
		
		private void handleActionDismissKeyboard(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
		}
		
		// Missing fields become empty strings; the recipient is wrapped in a one-element array, as
		// EXTRA_EMAIL expects an array.
		private void handleActionEmail(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
			String subject = data.has("subject") ? data.getString("subject") : "";
			String text = data.has("data") ? data.getString("data") : "";
			String emailTo = data.has("to") ? data.getString("to") : "";
			
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("plain/text");
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailTo });
			email.putExtra(android.content.Intent.EXTRA_TEXT, text);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			
			// If no app handles ACTION_SEND, startActivity throws ActivityNotFoundException, which
			// handleAction catches and logs.
			startActivity(email);
			
		}
		
		private void handleActionFlash(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
			// Check if a flash exists
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				Toast.makeText(SignalContentWebViewActivity.this, "No LED on this device", Toast.LENGTH_LONG).show();
				return;
			}
			
			// With no "seconds" the delay stays 0: the light is toggled once and no automatic
			// toggle back is scheduled.
			long delay = 0;

			// Check to see if we have a delay (pass seconds instead of milliseconds)
			if (data.has("seconds")) {
				// Seconds are converted to milliseconds in int arithmetic before being widened to
				// long; 5 gives 5000.
				delay = data.getInt("seconds") * 1000;
			}
			
			toggleFlashlight(delay);
			
		}
		
		// Calls the page function named by "callback" with the device id as its only single-quoted
		// string argument; without a callback nothing is sent.
		private void handleActionGetUUID(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
			String deviceId = Signal.get().getDeviceId(SignalContentWebViewActivity.this);
			String callback = data.has("callback") ? data.getString("callback") : null;
			
			if (callback == null) {
				Log.d(TAG,"Callback can not be null for getuuid");
				return;
			}
			
			view.loadUrl(String.format("javascript:%s('%s');", callback, deviceId));
			
		}
		
		private void handleActionGetValue(WebView view, Map<String,String> params, JSONObject data) throws Exception {
		
			String callback = data.has("callback") ? data.getString("callback") : null;
			// getString throws when "key" is missing, which ends the action in handleAction's
			// catch.
			String key = data.getString("key");
			
			// Get a reference to our SharedPreferences
			String value = getWebStorage().getString(key, null);
			if (callback != null)
				view.loadUrl(String.format("javascript:%s(%s);", callback, JSONObject.quote(String.valueOf(value))));
			
		}
		
		// Opens the URL with ACTION_VIEW in whatever app the system resolves for it; a missing
		// "url" makes getString throw, and handleAction catches it.
		private void handleActionLaunch(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
			String url = data.getString("url");
			if (url == null) {
				Log.d(TAG,"URL is null");
				return;
			}
			
			Intent launch = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(launch);
			
		}
		
		// Only writes the event name and value to the log; missing fields print as empty strings.
		private void handleActionLogEvent(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			String eventName = data.has("eventName") ? data.getString("eventName") : "";
			String value = data.has("value") ? data.getString("value") : "";
			
			Log.d(TAG,"SONIC NOTIFY : " + eventName + " - " + value); 
		}
		
		// commit() writes synchronously, so the removal is on disk before the page callback runs.
		private void handleActionRemoveValue(WebView view, Map<String,String> params, JSONObject data) throws Exception {
		
			String callback = data.has("callback") ? data.getString("callback") : null;
			String key = data.getString("key");
			
			// Get a reference to our SharedPreferences
			SharedPreferences.Editor editor = getWebStorage().edit();
			editor.remove(key);
			editor.commit();
			
			if (callback != null)
				view.loadUrl(String.format("javascript:%s();",callback));
			
		}
		
		// commit() writes synchronously, so the page callback only runs after the value is saved;
		// both "key" and "value" are required by getString.
		private void handleActionSaveValue(WebView view, Map<String,String> params, JSONObject data) throws Exception {
		
			String callback = data.has("callback") ? data.getString("callback") : null;
			String key = data.getString("key");
			String value = data.getString("value");
			value = value == null ? "" : value;
			
			// Get a reference to our SharedPreferences
			SharedPreferences.Editor editor = getWebStorage().edit();
			editor.putString(key, value);
			editor.commit();
			
			if (callback != null)
				view.loadUrl(String.format("javascript:%s();",callback));
			
		}
		
		
		// The "cb" field names the page function that will receive the photo as base64 PNG once
		// onActivityResult runs; without it no capture starts.
		private void handleActionTakePicture(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
			// Clear callback and tweet
			mWebPendingCallback = null;
			mWebPendingTweet = null;
			
			if (!data.has("cb")) {
				return;
			}
			
			mWebPendingCallback = data.getString("cb");
			
			// Launch the image capture
			captureImage();
			
		}
		
		// findTwitterClient returns an intent that names only a package, so the type, text and
		// new-task flag are added here; if it returns null it has already shown a toast.
		private void handleActionTweet(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			Intent tweet = findTwitterClient(SignalContentWebViewActivity.this);
			if (tweet == null)
				return;
			
			tweet.setType("text/plain");
			tweet.putExtra(android.content.Intent.EXTRA_SUBJECT, data.getString("data"));
			tweet.putExtra(android.content.Intent.EXTRA_TEXT, data.getString("data"));
			tweet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(tweet);
		    
		}
		
		// Checks for a client and for text before capturing. The text waits in mWebPendingTweet
		// until onActivityResult attaches the photo and opens the client.
		private void handleActionTweetPic(WebView view, Map<String,String> params, JSONObject data) throws Exception {
			
			// Clear callback and tweet
			mWebPendingCallback = null;
			mWebPendingTweet = null;

			if (findTwitterClient(SignalContentWebViewActivity.this) == null)
				return;

			if (!data.has("data")) {
				return;
			}
			
			mWebPendingTweet = data.getString("data");
			
			// Launch the image capture
			captureImage();
			
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		// The loading overlay is not hidden for about:blank. mRedirect is always cleared here, so
		// it covers only the one page that finished next.
		@Override
        public void onPageFinished(WebView view, String url) {
			if (!mRedirect)
				mLoadingFinished = true;
			if (!"about:blank".equals(url)) {
				hideLoading();
			}
			mRedirect = false;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Any page start, including one begun by a redirect, marks loading as unfinished.
                mLoadingFinished = false;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	Log.d(TAG,"Error occured while loading web page: " + failingUrl);
        }
        
        // A URL without ":" makes indexOf return -1, so substring throws; the catch logs it and
        // the URL is then loaded like an ordinary link.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Log.d(TAG,"Checking url: " + url);
        
        	// Check for sonic action
        	try {
        		
        		String protocol = url.substring(0,url.indexOf(":"));
        		if (protocol.equalsIgnoreCase("sonicnotify")) {
        			// Actions are run only when the page currently shown has the same scheme and
        			// authority as the loaded content; other pages get true, so the action URL is
        			// consumed and does nothing.
        			if (!originOf(view.getUrl()).equals(mContentOrigin)) {
        				Log.w(TAG,"Ignoring sonic action from a page outside the content: " + view.getUrl());
        				return true;
        			}
        			
        			// Split up action url/callback and params
        			int actionEnd = url.indexOf("?");
        			String actionClean = actionEnd == -1 ? url : url.substring(0,actionEnd);
        			int actionStart = actionClean.lastIndexOf("/");
        			actionEnd = (actionEnd == -1 ? actionClean.length() : actionEnd);
        			String actionParams = url.substring(actionStart, actionEnd);
        			
        			Log.d(TAG,"Executing SONIC ACTION: " + actionParams);
        			Map<String,String> params = new HashMap<String,String>();

        			// If there is data after our query (?) we will parse as key/value pairs
        			if (actionEnd < url.length() - 2) {
        				String[] paramPairs = url.substring(actionEnd+1).split("&");
        				for (String param : paramPairs) {
        					String[] keyval = param.split("=");
        					params.put(keyval[0], keyval[1]);
        				}
        			}
        			
        			// Pass the data to our handler
        			handleAction(view,actionParams,params);
        			
        			// Return true, this is our action url
        			return true;
        			
        		}
        		
        	} catch (Exception e) {
        		Log.d(TAG,"Failed to parse url:",e);
        	}

        	// Set this to false, we are processing the load for the showing
            if (!mLoadingFinished) {
                mRedirect = true;
            }
            mLoadingFinished = false;
            view.loadUrl(url);
            
            // The url is loaded by us in this webview
            return true;
        }
        
    }; 
	
	/**
	 * The result comes back to onActivityResult under REQUEST_CODE_CAMERA.
	 */
	private void captureImage() {
	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}
	
	/**
	 * Logs the intent's flags in hex and each extra as [key=value]; an intent with no extras logs
	 * nothing.
	 */
	public static void dumpIntent(android.content.Intent i){
    	
    	Bundle bundle = i.getExtras();
    	
    	if (bundle != null) {
    		
    		Set<String> keys = bundle.keySet();
    		Iterator<String> it = keys.iterator();
    		Log.d(TAG,"Dumping Intent start " + i);
    		
    		Log.d(TAG,"Flags = " + Integer.toHexString(i.getFlags()));
    		
    		while (it.hasNext()) {
    			String key = it.next();
    			Log.d(TAG,"[" + key + "=" + bundle.get(key)+"]");
    		}
    		
    		Log.d(TAG,"Dumping Intent end");
    		
    	}
    	
    }
	
	/*
	 * Helper method that returns a well formed intent for the users twitter client
	 */
	public static Intent findTwitterClient(Context context) {
		// The array order sets the preference. The outer loop walks the packages, so the first
		// listed package that is installed wins, whatever order queryIntentActivities returns;
		// matching is by package-name prefix.
		final String[] twitterApps = {
		      "com.twitter.android",
		      "com.twidroid",
		      "com.handmark.tweetcaster",
		      "com.thedeck.android"
		      };
		Intent tweetIntent = new Intent(Intent.ACTION_MAIN);
		tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = context.getPackageManager();
		// Lists every launcher activity installed on the device, which is then searched for known
		// client packages.
		List<ResolveInfo> lami = pm.queryIntentActivities(tweetIntent, PackageManager.GET_INTENT_FILTERS);
		for (int i = 0 ; i < twitterApps.length; i++) {
			for (ResolveInfo ri : lami) {
		        String packageName = ri.activityInfo.packageName;
				if (packageName != null && packageName.startsWith(twitterApps[i])) {
		        	Intent launchIntent = new Intent();
		        	launchIntent.setPackage(packageName);
		            return launchIntent;
		        }
		    }
		}
		
		// When nothing matches, the user sees a toast and callers get null, which they treat as
		// "abort".
		Toast.makeText(context, "No twitter client found on device", Toast.LENGTH_LONG).show();
		return null;
	}
	
	
	/*
	 * Helper method to get storage for our web calls
	 */
	private SharedPreferences getWebStorage() {
		
		// Created on first use and reused for every later storage action.
		if (mWebStorage == null)
			mWebStorage = getSharedPreferences(PREFS_WEB_STORAGE,Context.MODE_PRIVATE);
		
		return mWebStorage;
	}
	
	
	/*
	 * Method that is called when the user makes a selection in a action sheet or dialog
	 */
	private void handleActionActionSheetResult(int which) {
		
    	// A which of -1 means the sheet was cancelled. Otherwise it indexes the callbacks list;
    	// e.g. which 1 with callbacks ["a()","b()"] loads "javascript:b()". The bundle is cleared
    	// afterward.
    	SignalResources res = SignalUIInternal.getInternal().getResources();
		Log.v(TAG,"Action sheet response: " + which);
		if (which == -1) {
			Log.v(TAG,"Action sheet canceled");
			return;
		}
		
		ArrayList<String> callbacks = mWebDialogBundle.getStringArrayList(DIALOG_WEB_CALLBACKS);
		String callback = String.format("javascript:%s",callbacks.get(which));
		Log.v(TAG,"Callback URL: " + callback);
		WebView view = (WebView)findViewById(res.getResourceId(ID_WEB_VIEW));
		view.loadUrl(callback);
		mWebDialogBundle = null; // clear
		
	}
	
	/**
	 * Clearing mUnhandledIntent first means onResume will not process the same intent again.
	 */
	private void handleIntent(Intent intent) {
		Log.i(TAG, "handleIntent");
		mUnhandledIntent = null;
		
		// Decorate with SDK client if available
    	if (SignalUI.get().getClient() != null)
    		SignalUI.get().getClient().decorateContentWebViewActivity(this);
    	
    	// Reads from getIntent() rather than the parameter; onNewIntent calls setIntent first, so
    	// the two match on that path.
    	SignalActivation activation = (SignalActivation) getIntent().getParcelableExtra("com.aldavio.sdk.EXTRA_CONTENT");
    	content = activation;
    	
    	// The card path loads the intent's data URI and neither requires an activation nor
    	// registers the code receiver.
    	if ("com.aldavio.sdk.ACTION_VIEW_FROM_CARD".equals(intent.getAction())) {
    		mProximityCardMode = true;
        	SignalResources res = SignalUIInternal.getInternal().getResources();
        	if (layoutParamsOkay) {
	    		TextView title = (TextView)findViewById(res.getResourceId(ID_TITLE));
	    		title.setText(activation.getField("TITLE"));
        	}
    		loadUriAfterCard(intent.getData());
    	}
    	else {
    		mProximityCardMode = false;
			// The non-card path cannot work without an activation, so the activity closes.
			if (activation == null) {
				finish();
				return;
			}
		
			loadContent(activation);
			
			// Add code listener for events received
	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction("com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT");
	    	registerReceiver(mSignalReceiver, filter);
    	}
	}
	
	/**
	 * Configures the WebView, installs the download handler, then picks a load strategy from the
	 * activation's URL field.
	 */
	private void loadContent(final SignalActivation activation) {
		Log.i(TAG, "loadContent " + activation);

    	SignalResources res = SignalUIInternal.getInternal().getResources();
    	if (layoutParamsOkay) {
    		TextView title = (TextView)findViewById(res.getResourceId(ID_TITLE));
    		title.setText(activation.getField("TITLE"));
    	}
		
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);
		// JavaScript and DOM storage are enabled because the content pages drive the action bridge
		// and the receiver's didHearCode calls through JavaScript.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true); 
		mWebView.setBackgroundColor(0x00000000);
		
		
        mWebView.setDownloadListener(new DownloadListener() {

     	@Override
     	public void onDownloadStart(String url, String userAgent,
     		String contentDisposition, String mimetype,
     	    long contentLength) {
	     	Intent intent = new Intent(Intent.ACTION_VIEW);
	     	
	     	// Use generic audio/video types
	     	if (mimetype.startsWith("audio"))
	     		mimetype = "audio/*";
	     	if (mimetype.startsWith("video"))
	     		mimetype = "video/*";
	     	
	        
	        intent.setDataAndType(Uri.parse(url), mimetype);
	        try {
	            // Try to launch the activity. If we don't have anything to handle the
	            // activity we'll catch the exception.
	            startActivity(intent);
	            finish();
	        } catch (ActivityNotFoundException e) {
	            Log.w("YourLogTag", "Couldn't find activity to view mimetype: " +
	                mimetype);
	        }
     	}
     });
		
		// Content should be loaded differently based on file extension
		final String contentUrl = activation.getField("URL");
		
		// Content without a URL cannot be shown, so it is logged with its fields and the activity
		// closes.
		if (contentUrl == null) {
			Log.e(TAG,"Error, content with type " + activation.getContentType() + " should not have a null URL field.  Please fix bad content " + activation.getFieldsString());
			finish();
			return;
		}
		
		// For zip content, getCacheFile returns the cached file and registers a callback that
		// loads it once the download has finished unpacking. If the archive already exists it is
		// shown at once; otherwise the callback does the work later.
		if (contentUrl.endsWith(".zip")) {
			File file = SignalCache.get().getCacheFile(contentUrl, new CacheCallback() {
				
				@Override
				public void onFileAvailable(String url, File localpath) {
					Log.v(TAG,"[Code Processing] Zipped Content Downloaded and Unpacked... Displaying Zipped Web Content: " + url);
					loadLocalFile(localpath);
				}
				
				@Override
				public void onFileFailed(String url, String message, Exception e) {
					Toast.makeText(SignalContentWebViewActivity.this, "Unable to load content", Toast.LENGTH_LONG).show();
				}
			});
			
			if (file != null && SignalCache.get().cacheFileExists(contentUrl)) {
				Log.v(TAG,"[Code Processing] Displaying Zipped Web Content: " + contentUrl);
				loadLocalFile(file);
			} else {
				Log.v(TAG,"[Code Processing] Zipped Content Not Downloaded Yet, Downloading: " + contentUrl);
			}
			
		} else if (contentUrl != null && !contentUrl.equals(mWebView.getUrl())) {
			Log.v(TAG,"[Code Processing] Displaying Web Content: " + contentUrl);
			showLoading();
			mContentOrigin = originOf(contentUrl);
			mWebView.loadUrl(contentUrl);
			mWebView.clearHistory();
		}
	
	}
	
	private static String originOf(String url) {
		Uri uri = Uri.parse(url == null ? "" : url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}
	
	/**
	 * Reads index.html from the unpacked archive directory and loads it with that directory as the
	 * base URL, so relative scripts and images resolve inside the archive.
	 */
	private void loadLocalFile(File localpath) {
		WebView view = (WebView)findViewById(SignalUIInternal.getInternal().getResources().getResourceId(ID_WEB_VIEW));
		String newUrl = SignalCache.get().getCacheArchivePath(localpath.getAbsolutePath());
		
		File newdir = new File(newUrl);

		File htmlFile = new File(newdir,"index.html");
		String html = FileUtility.readFileAsString(htmlFile.getAbsolutePath());

		try {
			
			// Use loadDataWithBaseURL so the webkit uses js/img/etc from this content
			mContentOrigin = originOf(newdir.toURL().toString());
			view.loadDataWithBaseURL(newdir.toURL().toString(), html, "text/html", "utf-8", null);
			
			hideLoading();
			
		} catch (Exception e) {
			Log.d(TAG,"Failed to load content",e);
		}
	}
	
	
	/**
	 * Applies the same WebView settings as loadContent but installs no download listener, then
	 * loads the card URI directly and records its origin.
	 */
	private void loadUriAfterCard(final Uri uri) {
		Log.i(TAG, "loadUriAfterCard " + uri);

    	SignalUIInternal.getInternal().getResources();
		
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true); 
		mWebView.setBackgroundColor(0x00000000);
		
		final String contentUrl = uri.toString();
		
		Log.v(TAG,"[Code Processing] Displaying Web Content: " + contentUrl);
		showLoading();
		mContentOrigin = originOf(contentUrl);
		mWebView.loadUrl(contentUrl);
		mWebView.clearHistory();
	}
	
	
	/**
	 * Shows the overlay with an indeterminate spinner; hideLoading reverses both.
	 */
	public void showLoading() {
		SignalResources res = SignalUIInternal.getInternal().getResources();
		
		ProgressBar bar = (ProgressBar)findViewById(res.getResourceId(ID_LOADING_PROGRESSBAR));
		bar.setIndeterminate(true);

		findViewById(res.getResourceId(ID_LOADING_LAYOUT)).setVisibility(View.VISIBLE);
	}
	
	public void hideLoading() {
		SignalResources res = SignalUIInternal.getInternal().getResources();
		ProgressBar bar = (ProgressBar)findViewById(res.getResourceId(ID_LOADING_PROGRESSBAR));
		bar.setIndeterminate(false);
		
		findViewById(res.getResourceId(ID_LOADING_LAYOUT)).setVisibility(View.GONE);
	}
	
	/**
	 * Finishes the activity; it takes a View so it has the signature of a click handler.
	 */
	public void closeClicked(View view) {
		finish();
	}

    @Override
    public Boolean canActivate(SignalUI signalUi, SignalActivation content) {
    	return false;
    }
	
    /**
     * In card mode the UI layer is told the card closed before the activity finishes.
     */
    @Override
    public void finish() {
    	if (mProximityCardMode) {
    		SignalUIInternal.getInternal().didCloseCard();
    	}
    	super.finish();
    }
    
    /*
     * Flashlight method to turn on and off with delay in milliseconds
     */
    private void toggleFlashlight(final long delayInMillis) {

    	// Open the camera in torch mode if it is not open yet
    	if (mWebCamera == null) {
    		
    		mWebCamera = Camera.open();
    		Parameters p = mWebCamera.getParameters();
            p.setFlashMode(Parameters.FLASH_MODE_TORCH);
            mWebCamera.setParameters(p);
            
		}
    	
    	if (mWebFlashlightOn) {
    		
    		mWebCamera.stopPreview();
            mWebCamera.release();
            mWebCamera = null;
    	} else {
    		mWebCamera.startPreview();
    	}
        
    	// Toggle the flashlight
        mWebFlashlightOn = !mWebFlashlightOn;
        
        if (delayInMillis > 0) {

        	// Call Runnable to turn off the flashlight
        	mWebHandler.postDelayed(new Runnable(){
   			 @Override
   		     public void run(){

        		// Call this method again but set delay to 0 and
        		// it will turn the light back off in the same way
   				toggleFlashlight(0);
   				
   		     }
        	}, delayInMillis);
        }
    	
    }
    
    /**
     * A pending tweet is checked before a pending callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {

      if (data == null) {
       Log.d(TAG, "Data is null for takePicture");
       return;
      }
      Bundle extras = data.getExtras();
      
      if (extras == null) {
    	  Log.d(TAG, "Extras is null for take picture");
          return;
      }
      
      // The capture intent is sent without an output location, so the camera app returns a
      // thumbnail bitmap in the "data" extra.
      Bitmap bitmap = (Bitmap) extras.get("data");
      
      // Save image into library
      String desc = "title";
      // insertImage stores the bitmap in the media library and returns its URI string, which
      // becomes EXTRA_STREAM for the tweet.
      String mUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, desc, null);
      
      Log.v(TAG, "CAMERA PIC SAVED : " + mUrl);
      
      // See if we have a tweet blob
      if (mWebPendingTweet != null) {

    	Intent tweet = findTwitterClient(SignalContentWebViewActivity.this);
  		if (tweet == null)
  			return;
  		
  		// Setup intent for tweeting through default client
  		tweet.setType("image/jpeg");
  		tweet.putExtra(android.content.Intent.EXTRA_SUBJECT, mWebPendingTweet);
  		tweet.putExtra(android.content.Intent.EXTRA_TEXT, mWebPendingTweet);
  		tweet.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse(mUrl));

  		// Start activity
  		startActivity(tweet);
  		
      } else if (mWebPendingCallback != null) {
	      try {
	    	// Pass encoded image back...
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality value 75 has no effect. The base64 text is passed to
	        // the page function inside single quotes.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
	        byte[] data2 = bos.toByteArray();
	        String encodedImage = Base64.encodeBytes(data2);
	        bos.close();
	        
	        // Send image back to the javascript to invoke callback
	        String jsurl = String.format("javascript:%s('%s');",mWebPendingCallback,encodedImage);
	        WebView view = (WebView)findViewById(SignalUIInternal.getInternal().getResources().getResourceId(ID_WEB_VIEW));
	        view.loadUrl(jsurl);
	      } catch (Exception e) {
	    	 Log.d(TAG,"Unable to create encoded image",e);
	    	 Toast.makeText(SignalContentWebViewActivity.this, "Unable to create encoded image on this device", Toast.LENGTH_LONG).show();
	      }
         }

     
     } else {
      Log.w(TAG, "Result code: " + resultCode);
     }
    }
	
	/**
	 * Back steps through the WebView's history first and closes the activity only when there is
	 * nothing left to go back to.
	 */
	@Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
         } else {
                finish();
         }
    }

	/**
	 * Only sets up the layout and stores the intent; the content itself is loaded from onResume
	 * through mUnhandledIntent. Without SDK resources the activity finishes at once.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		SignalResources res = SignalUIInternal.getInternal().getResources();
        if (res == null) {
            Log.e(TAG, "attempting to resume with sonic un-initialized, fallback to package's main activity instead");
            finish();
            return;
        }
        
		// Confirm we have everything needed
		res.confirmResourcesExist(LAYOUT_VIEWER,ID_WEB_VIEW,ID_LOADING_LAYOUT,ID_LOADING_PROGRESSBAR,ID_TITLE);
        setContentView(res.getResourceLayout(LAYOUT_VIEWER));
		
		// Get webview ref
        mWebView = (WebView) findViewById(res.getResourceId(ID_WEB_VIEW));
		
		// A wrapping web view (card view) does not get its title set
		int webHeight = mWebView.getLayoutParams().height;
		int webWidth = mWebView.getLayoutParams().width;
		if ((webWidth == LayoutParams.WRAP_CONTENT) || webHeight == LayoutParams.WRAP_CONTENT) {
			layoutParamsOkay = false;
			TextView titleInCard = (TextView) findViewById(res.getResourceId(ID_TITLE));
		}
		
		mUnhandledIntent = getIntent();
		
	}
	
	// Used for showing dialog from webview
	@Override
	protected Dialog onCreateDialog(int id) {

		if (id == DIALOG_WEB_ID) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 
			 // Set the title
			 builder.setTitle(mWebDialogBundle.getString(DIALOG_WEB_TITLE));
			 
			 ArrayList<String> values = mWebDialogBundle.getStringArrayList(DIALOG_WEB_VALUES);
			 String[] titles = new String[values.size()];
			 for (int idx=0; idx < titles.length; idx++) {
				 titles[idx] = values.get(idx);
			 }
			 
			 // Set listeners
			 builder.setItems(titles, new OnClickListener() {
			 @Override
		     public void onClick(DialogInterface dialog, int which) {
		       // The 'which' argument contains the index position
		       // of the selected item
		    	handleActionActionSheetResult(which);
		     }
			 });

			 // Handle cancel button
			 builder.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Removing the dialog on cancel makes the next action sheet rebuild from fresh
					// values.
					removeDialog(DIALOG_WEB_ID);
					handleActionActionSheetResult(-1);
				}
			});

			 return builder.create();
		}

		return super.onCreateDialog(id);

	}
	
	
	// Called to cleanup the activity
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy() ");

		// Destroy receiver
    	try {
    		unregisterReceiver(mSignalReceiver);
    	} catch (IllegalArgumentException e) {
    		// receiver was never registered
    	}

		// Release the camera and drop any pending flashlight toggle
		mWebHandler.removeCallbacksAndMessages(null);
		if (mWebCamera != null) {
			mWebCamera.stopPreview();
			mWebCamera.release();
			mWebCamera = null;
		}
		mWebFlashlightOn = false;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		
		// Make sure we set the new intent
		setIntent(intent);
		
		// Go through processing of new intent
		handleIntent(intent);
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		// Passes pause and resume to the SDK core, and each resume also calls start() on it.
		Signal.get().onActivityPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		Signal.get().onActivityResume(this);
		Signal.get().start();
		// On the first resume this processes the launch intent stored in onCreate; handleIntent
		// clears it, so later resumes skip this.
		if (mUnhandledIntent != null) {
			handleIntent(mUnhandledIntent);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Exposes whether the current intent was a card view, as set in handleIntent.
	 */
	public boolean isCardMode() {
		return mProximityCardMode;
	}
}
