package com.zalralor.helpers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Asks for the location permission: explains why first (title, message), then asks Android;
 * the listener runs once the permission is held.
 */
public class RequestLocation {

	public interface PermissionListener {
		void permissionAccepted();
	}

	public void requestPermission(final FragmentActivity activity, String title, String message, boolean cancelable,
								  final PermissionListener listener) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			listener.permissionAccepted();
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, (dialog, which) ->
						new RxPermissions(activity)
								.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
								.subscribe(granted -> {
									if (granted) {
										LocationHelper.init();
										listener.permissionAccepted();
									}
								}, e -> L.e(RequestLocation.class.getName(), "Permission request failed", e)))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
