package com.zalralor.config;

import android.provider.Settings;

import com.zalralor.devpackage.BuildConfig;
import com.zalralor.exceptions.AppInitException;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.turfpath.app_23335.R;

import java.util.UUID;

/**
 * Holds which app runs (its id, the device's id), the backend's address and the app's
 * configuration model: fetched at start, kept on disk ("dynamic_config") for starting offline.
 */
public final class ConfigHelper {

	public static final String TAG = ConfigHelper.class.getName();
	/** the file the last configuration is kept in */
	public static final String CONFIG_FILE = "dynamic_config";

	/**
	 * The backend every request goes to (config, sections, user actions, MoroConnect login):
	 * the system property "zalralor.server", else the platform's domain.
	 */
	public static String server = System.getProperty("zalralor.server", "https://" + BuildConfig.DOMAIN);

	private static ConfigHelper instance;
	private ConfigModel configModel;
	private String appId;
	private String deviceId;

	private ConfigHelper() {
	}

	public static synchronized ConfigHelper get() {
		if (instance == null)
			instance = new ConfigHelper();
		return instance;
	}

	public static synchronized void nullify() {
		instance = null;
	}

	public static String getServer() {
		return server;
	}

	/**
	 * Reads the app and device ids; with loadCached the configuration kept on disk is taken
	 * until a fresh one is fetched.
	 */
	public void initConfig(boolean loadCached) {
		appId = null;
		getAppId();
		getDeviceId();
		if (loadCached && configModel == null) {
			Object cached = FileSystemAccessor.get().getReadFileToObject(CONFIG_FILE);
			if (cached instanceof ConfigModel)
				setConfigModel((ConfigModel) cached);
		}
	}

	/** fetches the configuration; when that fails, the one kept on disk stays in use */
	public void initConfigModel() {
		try {
			ConfigModel model = new ConfigModel(getConfigUrl());
			FileSystemAccessor.get().putObjectToFile(CONFIG_FILE, model);
			setConfigModel(model);
		} catch (AppInitException e) {
			L.e(TAG, "Could not retrieve the configuration", e);
			if (configModel == null)
				initConfig(true);
		}
		ConfigManager.nullify();
	}

	private void setConfigModel(ConfigModel model) {
		configModel = model;
		ThemeManager.get().setConfiguration(model);
	}

	public ConfigModel getConfigModel() {
		return configModel;
	}

	public String getConfigUrl() {
		return Strings.build(server, "/services/config?app_id=", getAppId(), "&device_id=", getDeviceId(),
				"&platform=android");
	}

	/** the MoroConnect app picked at login, else the app this build is */
	public String getAppId() {
		if (appId == null) {
			PreferenceManager prefMan = PreferenceManager.get();
			String picked = prefMan.getString("moro_connect_appId");
			appId = prefMan.getBoolean("is_moro_connect") && picked != null && !picked.isEmpty()
					? picked : App.get().getString(R.string.app_id);
		}
		return appId;
	}

	/** this installation's id: made once, kept in the settings */
	public String getDeviceId() {
		if (deviceId == null) {
			PreferenceManager prefMan = PreferenceManager.get();
			deviceId = prefMan.getString("deviceId");
			if (deviceId == null) {
				String androidId = Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
				deviceId = androidId != null ? androidId : UUID.randomUUID().toString();
				prefMan.setString("deviceId", deviceId);
			}
		}
		return deviceId;
	}

	public static String getAppIdStatically() {
		return get().getAppId();
	}

	public static String getDeviceIdStatically() {
		return get().getDeviceId();
	}
}
