package com.zalralor.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** Shows a toast from any thread; with an icon (a drawable resource) beside the text when it can be found. */
public final class MoroToast {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private MoroToast() {
	}

	public static void makeText(int resId, int duration) {
		makeText(App.get().getString(resId), duration, 0);
	}

	public static void makeText(String text, int duration) {
		makeText(text, duration, 0);
	}

	public static void makeText(int resId, int duration, int iconResId) {
		makeText(App.get().getString(resId), duration, iconResId);
	}

	public static void makeText(final String text, final int duration, final int iconResId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Context context = App.get();
				Drawable icon = null;
				try {
					if (iconResId != 0)
						icon = context.getResources().getDrawable(iconResId);
				} catch (Exception e) {
					L.w(MoroToast.class.getName(), "No toast icon " + iconResId);
				}
				Toast toast = Toast.makeText(context, text, duration);
				if (icon != null) {
					TextView tv = new TextView(context);
					tv.setText(text);
					tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
					tv.setCompoundDrawablePadding(Utils.dips(8));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout layout = new LinearLayout(context);
					layout.setPadding(Utils.dips(16), Utils.dips(12), Utils.dips(16), Utils.dips(12));
					layout.setBackgroundColor(0xCC000000);
					tv.setTextColor(0xFFFFFFFF);
					layout.addView(tv);
					toast = new Toast(context);
					toast.setDuration(duration);
					toast.setView(layout);
				}
				toast.show();
			}
		});
	}
}
