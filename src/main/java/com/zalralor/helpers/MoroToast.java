package com.zalralor.helpers;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

/**
 * Shows a toast from any thread. A toast made with an id replaces the one of the same id still
 * showing, so a repeated message (e.g. "not available offline") doesn't pile up.
 */
public final class MoroToast {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final SparseArray<Toast> shown = new SparseArray<>();

	private MoroToast() {
	}

	public static void makeText(int resId, int duration) {
		makeText(App.get().getString(resId), duration, 0);
	}

	public static void makeText(String text, int duration) {
		makeText(text, duration, 0);
	}

	public static void makeText(int resId, int duration, int id) {
		makeText(App.get().getString(resId), duration, id);
	}

	public static void makeText(final String text, final int duration, final int id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(App.get(), text, duration);
				if (id != 0) {
					Toast previous = shown.get(id);
					if (previous != null)
						previous.cancel();
					shown.put(id, toast);
				}
				toast.show();
			}
		});
	}
}
