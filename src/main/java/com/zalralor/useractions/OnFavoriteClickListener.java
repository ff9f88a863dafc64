package com.zalralor.useractions;

import android.app.Activity;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.turfpath.app_23335.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/** Adds the item to the user's favorites, or takes it out again; the backend answers "true". */
public class OnFavoriteClickListener extends MoroActionListener {
	public static final String TAG = OnFavoriteClickListener.class.getName();

	private String itemId;
	private final String controller;
	private boolean isFavorite;

	public OnFavoriteClickListener(Activity activity, String id, String controller, OnUserActionFavorite callback) {
		super(callback, activity);
		this.itemId = id;
		this.controller = controller;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
		this.isFavorite = false;
	}

	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		final String key = Strings.build("favortie", "_", controller, "_", itemId); // the flag the detail screens read
		final boolean add = !prefMan.getBoolean(key);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String url = ConfigManager.get().getFavoritesUrl(add ? "add" : "delete", itemId);
				ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
				postParameters.add(new BasicNameValuePair("guid", itemId));
				postParameters.add(new BasicNameValuePair("controller", controller));
				if ("true".equals(HttpClient.get().postRequest(url, postParameters))) {
					handler.post(new Runnable() {
						public void run() {
							isFavorite = add;
							prefMan.setBoolean(key, add);
							if (callback instanceof OnUserActionFavorite)
								((OnUserActionFavorite) callback).onFavoriteSuccess(isFavorite);
						}
					});
				}
			}
		}, Strings.build(TAG, "->", "changeFavoriteStatus()")).start();
	}
}
