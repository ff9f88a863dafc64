/*
 * Runs app start-up: it resets configuration state, chooses between a splash flow and a
 * MoroConnect login screen, and shows a retry screen when start-up cannot work offline. In the
 * splash flow, configuration is loaded off the main thread, and then a list of startup tasks runs
 * in order. A static main-looper Handler drives those tasks: message 3 runs the next task, 4
 * re-runs the current one and 2 quits the process. onActivityResult turns returning activities
 * into those messages. The login flow posts credentials on a worker thread and returns results
 * through handler runnables before opening the gallery.
 */
package com.zalralor.devpackage.startup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beaconsinspace.android.beacon.detector.BISDetector;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.moroconnect.MoroConnectGalleryActivity;
import com.zalralor.devpackage.moroconnect.MoroConnectModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MessageDialogFragment;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Main extends BaseActivity {
	public static final String TAG = Main.class.getName();
    /**
     * Rows parsed from the MoroConnect login response; passed whole to MoroConnectGalleryActivity
     * as an extra.
     */
    private ArrayList<DataRow> items = new ArrayList<>();
	/**
	 * Static so getStartupHandler can hand it to startup tasks; null until setupClientTasks runs
	 * and again after onDestroy.
	 */
	private static Handler startupHandler;
	private ImageView splashImageView;
	private ViewGroup parent;
	private EditText username;
	private EditText password;
    private RelativeLayout poweredByWrapper;
    private TextView poweredByText;
    private Button loginBtn;
	private ProgressBar progress;
	private ProgressDialog mProgressDialog;
	private Snackbar introSnackbar;
    private MoroConnectModel moroConnectModel;
	/**
	 * Set by determineAppId only for the MoroConnect app ids when no appId extra arrived; it
	 * selects the login screen over the splash.
	 */
	private boolean showMoroConnectLogin;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.main);

		// Clears configuration singletons and confMan before ConfigHelper re-initialises, so this
		// launch builds its configuration afresh.
		ConfigHelper.nullify();
		ConfigManager.nullify();
		confMan = null;

		parent = findViewById(R.id.main_parent_layout);

		ConfigHelper.get().initConfig(true);

        proceedStartup();
    }

    private void proceedStartup() {
        // Must run before canStartup, which reads showMoroConnectLogin.
        determineAppId();

		if (canStartup()) startup();
		else noConnection();
	}

    private void determineAppId() {
    	String mcAppId = getString(R.string.app_id);

		// Only app ids "1219" and "10404" are MoroConnect builds; other ids leave the flag false
		// and keep the normal flow.
		if ("1219".equals(mcAppId) || "10404".equals(mcAppId)) {
			prefMan.setBoolean("is_moro_connect", true);

			String appId = extras == null ? "" : extras.getString("appId");

			// No target app passed in means the user must log in to pick one; otherwise the given
			// appId is stored and the normal splash runs.
			if (Utils.isEmpty(appId)) {
				showMoroConnectLogin = true;
			} else {
				prefMan.setString("moro_connect_appId", appId);
			}
		}
	}
    
    private void startup() {
		if (showMoroConnectLogin) {
			showMoroConnect();
		} else {
            L.i(TAG, "********************** BEGINNING INIT **********************");
			showSplashAndStart();
		}
	}

    /**
     * Check if we have enough info to start without a network connection:
     * - If network up - return true
     * - flow for normal app - are we missing config file?
     * - flow for MoroConnect - cannot start without network
     * @return boolean
     */
    private boolean canStartup() {
        // With the network up this stays true whatever the flow.
        boolean canStartup = true;

        if (!Utils.isNetworkUp()) {
            if (showMoroConnectLogin) { /* MoroConnect user has to log in and we have no data */
                canStartup = false;
            } else { /* normal app */
                // Offline, the normal app can only start from a previously saved "dynamic_config"
                // object; without it start-up is refused.
                Object configFile = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
                boolean hasConfig = configFile != null; /* if we have saved config file, can startup */
                canStartup = hasConfig;
            }
        }

        return canStartup;
    }
    
    private void initMainLayout() {
    	splashImageView = findViewById(R.id.splash_image);
    	splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		progress = findViewById(R.id.progress_bar);
    }

    private void showSplashAndStart() {
    	initMainLayout();

        findViewById(R.id.no_init_title).setVisibility(View.GONE);
        findViewById(R.id.no_init_body).setVisibility(View.GONE);

		String splashUrl = extras == null ? "" : extras.getString("splash_url");

        if (Utils.isEmpty(splashUrl)) {
			splashImageView.setImageResource(R.drawable.splash);
		} else {
			// A remote splash image passed in the extras overrides the bundled drawable.
			Glide.with(this).load(splashUrl)
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(splashImageView);
		}

        initPoweredByGraphic();

		// Both tasks share the serial executor, so InitTwitterSDK starts only after the
		// configuration task has finished. Its onPostExecute is therefore queued after the one
		// that builds confMan, and its null check sees that result.
		new RetrieveConfigurationTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        new InitTwitterSDK().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

	/**
	 * Shared by both login fields: the clear button empties its field, and every edit refreshes
	 * the login button and shows the clear button only while the field has text.
	 */
	private class LoginInputTextWatcher implements TextWatcher {
		private View clearButton;

		public LoginInputTextWatcher(View clearButton, final EditText editText) {
			this.clearButton = clearButton;
			clearButton.setOnClickListener(v -> editText.setText(""));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateSubmitButtonState();

			clearButton.setVisibility(s.length() == 0 ? View.GONE: View.VISIBLE);
		}
	}

	private void showMoroConnect() {
        setContentView(R.layout.moro_connect);

		// App id "10404" gets its own logo; "1219" keeps the layout default.
		if ("10404".equals(getString(R.string.app_id)) ){
			ImageView iv = findViewById(R.id.logo);
			iv.setImageResource(R.drawable.ic_logo_connect_wl);
		}

        loginBtn = findViewById(R.id.login_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the pending gallery launch until the request finishes; the error and
				// dataReady runnables re-enable it.
				moroConnectLogin.setEnabled(false);
                getApps();
			}
		});

		username = findViewById(R.id.username);
		password = findViewById(R.id.password);

		// The watcher is attached before the saved username is filled in, so setText triggers
		// afterTextChanged. That call needs loginBtn and password to be assigned already, which is
		// why they are looked up first.
		username.addTextChangedListener(new LoginInputTextWatcher(findViewById(R.id.clear_username), username));

		final String savedUsername = prefMan.getString("moro_connect_username");
		username.setText(savedUsername);
		password.addTextChangedListener(new LoginInputTextWatcher(findViewById(R.id.clear_password), password));

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard Go action acts like a tap, but only when the button is enabled;
				// returning false lets the IME handle the action as usual.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if (loginBtn != null && loginBtn.isEnabled()) {
						loginBtn.performClick();
					}
				}

				return false;
			}
		});

		updateSubmitButtonState();
    }

	private void updateSubmitButtonState() {
		// Checks untrimmed text, so a field holding only spaces still enables the button; getApps
		// trims and rejects that case.
		if (username.getText().toString().isEmpty() ||
				password.getText().toString().isEmpty()
		) {
			loginBtn.setEnabled(false);
			loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_disabled));
			loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_hint_color));
		} else {
			loginBtn.setEnabled(true);
			loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_enabled));
			loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_text_color));
		}
	}

	private void showProgress() {
		// One non-cancelable dialog is created lazily and reused; hideProgress expects
		// showProgress to have run first.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		mProgressDialog.show();
	}

	private void hideProgress() {
		mProgressDialog.dismiss();
	}

	private void getApps() {
		showProgress();

		final String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
		final String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();
		// The username is remembered for the next visit and any stored password is removed, so
		// only the username persists.
		prefMan.setString("moro_connect_username", username);
		prefMan.remove("moro_connect_password");

		// Empty after trimming, for example "   ", goes straight to the failure dialog without a
		// request.
		if (Utils.isEmpty(username) || Utils.isEmpty(password)) {
			handler.post(error);
		} else {
			final List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("email", username));
			params.add(new BasicNameValuePair("password", password));

			ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {

					// Runs on the worker thread. A failed request or an unparseable response
					// throws inside the try or the model constructor and ends in onDataError.
					byte[] resp = HttpClient.get().postRequestGetBytes(Strings.build(ConfigHelper.getServer(), getString(R.string.moro_connect_url)), params);

					try {
						moroConnectModel = new MoroConnectModel(resp);
						onDataReady();
					} catch (Exception e) {
						L.e(TAG, "", e);
						onDataError();
					}
				}
			}, Strings.build(TAG, "->", "loadWebView()")).start();
		}
	}

	/**
	 * Runs on the main thread: re-enables the gallery launch, hides the dialog and shows the
	 * invalid-credentials message.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			moroConnectLogin.setEnabled(true);
			hideProgress();

			MessageDialogFragment.newInstance(
					getString(R.string.moro_connect_login_failed),
					getString(R.string.moro_connect_invalid_credentials),
					getString(R.string.ok),
					-1, null, -1)
					.show(getSupportFragmentManager(), "");
		}
	};

	/**
	 * Called from the worker thread, so it posts to handler instead of touching views.
	 */
	public void onDataError() {
		handler.post(error);
	}

	/**
	 * Hides the dialog before the gallery launch is posted as a separate handler message.
	 */
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			moroConnectLogin.setEnabled(true);
			hideProgress();
			handler.post(moroConnectLogin);
		}
	};

	public void onDataReady() {
		items = (ArrayList<DataRow>) moroConnectModel.getData();

		// Because && binds tighter than ||, success means more than one row, or exactly one row
		// with a non-empty K_ID. For example, zero rows, or one row with an empty id, ends in the
		// error dialog.
		if (items.size() == 1 && !Utils.isEmpty(items.get(0).getValue(R.string.K_ID)) ||
				items.size() > 1) {
			handler.post(dataReady);
		} else {
			handler.post(error);
		}
	}

	private StateCheckRunnable moroConnectLogin = new StateCheckRunnable() {
		@Override
		public void execute() {
			Intent intent = new Intent(context, MoroConnectGalleryActivity.class);
			intent.putExtra("moroConnectItems", items);
			startActivity(intent);
		}
	};
    
    /**
     * Used by the retry tap: if the network is back it calls startup directly, skipping
     * determineAppId and canStartup; otherwise it hides the spinner the tap showed.
     */
    private StateCheckRunnable noConnectionRunnable = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (Utils.isNetworkUp()) {
				startup();
			} else {
				progress.setVisibility(View.GONE);
			}

		}
	};

	private void noConnection() {
		initMainLayout();

        progress.setVisibility(View.GONE);
        splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashImageView.setImageResource(R.drawable.warning_bg);
		TextView noInitTitle = findViewById(R.id.no_init_title);
		noInitTitle.setText(getString(R.string.unable_connect));
		ViewBuilder.addTextShadow(noInitTitle);
		noInitTitle.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noInitTitle.getLayoutParams();
		// Places the title just below mid-screen. On a device 1920 pixels tall, the margin is 960
		// plus pix(20).
		layoutParams.topMargin = Utils.getDeviceHeight() / 2 +Utils.pix(20);
		noInitTitle.setVisibility(View.VISIBLE);

		TextView noInitBody = findViewById(R.id.no_init_body);
        noInitBody.setText(Strings.build(getString(R.string.check_network), "\n", "\n", getString(R.string.tap_refresh)));
        noInitBody.setTextColor(Color.WHITE);
        noInitBody.setTextSize(12f);
		ViewBuilder.addTextShadow(noInitBody);
		noInitBody.setVisibility(View.VISIBLE);

		// The whole warning image is the retry target; each tap shows the spinner and re-checks
		// the network after 3000 ms.
		splashImageView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				handler.postDelayed(noConnectionRunnable, 3000);
			}
		});
        
	}
    
    private void initPoweredByGraphic() {
    	String certType = prefMan.getString("certType");
		// A stored certType wins; an empty one falls back to the cert_type resource. Only
		// "external", in any case, shows the powered-by strip.
		String certTypeX = Utils.isEmpty(certType) ? getString(R.string.cert_type) : certType;
    	if ("external".equalsIgnoreCase(certTypeX)) {
            poweredByWrapper = findViewById(R.id.powered_by);
            poweredByWrapper.setVisibility(View.VISIBLE);
            poweredByText = findViewById(R.id.powered_by_text);
            poweredByText.setText(getString(R.string.app_powered_by).toUpperCase());
            poweredByText.setTextColor(android.graphics.Color.GRAY);
            poweredByText.setTextSize(9f);

            RelativeLayout.LayoutParams progressLP = (RelativeLayout.LayoutParams) progress.getLayoutParams();
            // Raises the progress bar 15 units so it clears the powered-by strip.
            progressLP.bottomMargin = Utils.pix(15);
        }
    }

	/**
	 * Does no background work; it only uses the serial executor to run its onPostExecute after the
	 * configuration task's.
	 */
	private class InitTwitterSDK extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(final Void param) {
			super.onPostExecute(param);

			// Also reports failure and schedules a quit when configuration is missing,
			// independently of RetrieveConfigurationTask.
			if (confMan == null) {
				L.e(TAG, "Retrieving configuration failed. Aborting.");
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				handler.postDelayed(forceQuit, 5000);
			} else {
				Twitter.initialize(new TwitterConfig.Builder(Main.this)
						.logger(new DefaultLogger(Log.DEBUG))
						.twitterAuthConfig(new TwitterAuthConfig(confMan.getTwitterKey(), confMan.getTwitterSecret()))
						.debug(true)
						.build());
			}
		}
	}

	private class RetrieveConfigurationTask extends AsyncTask<Void,Void,Void> {

    	@Override
    	protected Void doInBackground(Void... v) {
    		L.i(TAG, "Retrieving fresh tabs data.");
    		// Loads the configuration model off the main thread; onPostExecute then builds confMan
    		// on the main thread.
    		ConfigHelper.get().initConfigModel();

    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(final Void v) {
    		super.onPostExecute(v);
    		
    		initConfigManager();
    		
    		if (confMan == null) {
    			L.e(TAG, "Retrieving configuration failed. Aborting.");
    			MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
    			// Leaves the toast visible for 5 seconds before forceQuit ends the process.
    			handler.postDelayed(forceQuit, 5000);
    			return;
    		}
    		
    		L.i(TAG, Strings.build("Configuration retrieved, Pro App: ", String.valueOf(confMan.isCore())));
    		
    		setupClientTasks();

    		// The beacon detector is configured only when the configuration enables it, using the
    		// API key it supplies.
    		if(confMan.isBeaconsInSpaceEnabled()) {
                BISDetector.configure(confMan.getBeaconsInSpaceApiKey(), getApplicationContext(), null);
            }
    	}
    }
    
    /**
     * Setup client specific startup logic.
     */
    private void setupClientTasks() {
        new RecordLoginTask(startupHandler).execute();

        final ArrayList<IStartupTask> tasks = new ArrayList<IStartupTask>();
        
        // The task list is filled after the handler is created because each task receives the
        // handler. The index starts at 0, matching the direct execute of task 0 below. For
        // example, the first message 3 moves to index 1 and runs HomeActivityTask; a second
        // message 3 moves to index 2, past the end, and nothing runs.
        startupHandler = new Handler(Looper.getMainLooper()) {
        	private int startupTaskIdx = 0;
        	
        	@Override
        	public void handleMessage(Message msg) {
        		if (msg.what == 3) { /* continue with the next task */
    				++startupTaskIdx;
	            	if (startupTaskIdx < tasks.size()) tasks.get(startupTaskIdx).execute();
        		} else if (msg.what == 4) { /* repeat the current task */
        			tasks.get(startupTaskIdx).execute();
        		} else if (msg.what == 2) { /* stop */
        			forceQuit.run();
        		}
        	}
        };
        
        tasks.add(new DataDisclaimerTask(this, startupHandler));
        tasks.add(new HomeActivityTask(this, startupHandler));
        
        tasks.get(0).execute();
    }
    
    /**
     * Gives startup tasks and other code the handler for messages 2, 3 and 4; it returns null
     * before setupClientTasks and after onDestroy.
     */
    public static Handler getStartupHandler() {
		return startupHandler;
	}
    
    private StateCheckRunnable forceQuit = new StateCheckRunnable() {
		@Override
		public void execute() {
			finish();
			// Kills the whole process after finishing, rather than only closing the activity.
			System.exit(0);
		}
	};
    
	@Override
	protected void onDestroy() {
		// Disables each runnable that may still be queued on handler, such as the 3-second retry,
		// the gallery launch and the 5-second quit, and drops the static handler.
		noConnectionRunnable.setEnabled(false);
		moroConnectLogin.setEnabled(false);
		forceQuit.setEnabled(false);
		startupHandler = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back quits the app outright instead of stepping back through start-up.
		forceQuit.run();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 402 advances to the next startup task; request 105 re-runs the current one.
		if(requestCode == 402) {
			Message.obtain(startupHandler, 3).sendToTarget();
		} else if (requestCode == 105) { // the preroll (VideoViewActivity) has ended
			Message.obtain(startupHandler, 4).sendToTarget();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening on this screen.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key 9 submits the login directly, bypassing the button's enabled state; empty fields
		// then end in the error dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
			moroConnectLogin.setEnabled(false);
			getApps();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
