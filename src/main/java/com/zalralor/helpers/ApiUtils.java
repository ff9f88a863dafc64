package com.zalralor.helpers;

import androidx.core.content.ContextCompat;

/** Calls whose form changed across Android versions. */
public final class ApiUtils {

	private ApiUtils() {
	}

	public static int getColor(int colorResId) {
		return ContextCompat.getColor(App.get(), colorResId);
	}
}
