package com.zalralor.devpackage.home;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.geofencing.Coordinate;
import com.zalralor.devpackage.geofencing.GeoFence;
import com.zalralor.devpackage.geofencing.GeoFenceListener;
import com.zalralor.devpackage.geofencing.GeoFencingModel;
import com.zalralor.events.LocationAdapter;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Geofenced messages (unless the user turned "geofencing_enabled" off): fetches the app's geofences, then, as
 * the location changes, shows a fence's message once when the user enters it (its url opened on OK).
 * Hands on to the next home task (message 3 to its target) once the fences are asked for.
 */
class GeoFencingTask extends HomeTaskAbstract {

	static final String TAG = GeoFencingTask.class.getName();

	private final List<GeoFence> fences = new ArrayList<>();
	private final Set<GeoFence> inside = new HashSet<>();
	private boolean listening;
	private boolean paused;

	GeoFencingTask(final HomeActivity activity, final Handler handler) {
		super(activity, handler);
	}

	@Override
	public void execute() {
		if (confMan != null && prefMan.getBoolean("geofencing_enabled", true)) {
			DataAccess.newInstance().getData(confMan.getGeoFencingUrl(), "GeoFencing", new OnDataReadyAdapter() {
				@Override
				public void onDataReady(Object data) {
					final List<GeoFence> loaded = ((GeoFencingModel) data).getGeoFences();
					handler.post(new Runnable() {
						@Override
						public void run() {
							fences.clear();
							fences.addAll(loaded);
							if (!paused) listen(true);
						}
					});
				}
			});
		}
		if (target != null) {
			target.sendEmptyMessage(3);
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void resume() {
		paused = false;
		if (!fences.isEmpty()) listen(true);
	}

	@Override
	public void pause() {
		paused = true;
		listen(false);
	}

	@Override
	public void destroy() {
		paused = true;
		listen(false);
	}

	private void listen(boolean on) {
		if (on == listening) return;
		listening = on;
		if (on) {
			LocationHelper.addListener(locationListener);
			Location recent = LocationHelper.getRecentLocation();
			if (recent != null) check(recent);
		} else {
			LocationHelper.removeListener(locationListener);
		}
	}

	private final LocationAdapter locationListener = new LocationAdapter(TAG) {
		@Override
		public void onLocationChanged(Location location) {
			check(location);
		}
	};

	private void check(Location location) {
		for (GeoFence fence : fences) {
			boolean in = contains(fence.getBounds(), location.getLatitude(), location.getLongitude());
			if (in && inside.add(fence)) {
				fenceListener.enterFence(fence);
			} else if (!in && inside.remove(fence)) {
				fenceListener.exitFence(fence);
			}
		}
	}

	/** whether the point lies in the polygon of the bounds (ray casting) */
	static boolean contains(List<Coordinate> bounds, double lat, double lon) {
		boolean in = false;
		for (int i = 0, j = bounds.size() - 1; i < bounds.size(); j = i++) {
			Coordinate a = bounds.get(i), b = bounds.get(j);
			if ((a.getLatitude() > lat) != (b.getLatitude() > lat)
					&& lon < (b.getLongitude() - a.getLongitude()) * (lat - a.getLatitude()) / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
				in = !in;
			}
		}
		return in;
	}

	private final GeoFenceListener fenceListener = new GeoFenceListener() {
		@Override
		public void enterFence(GeoFence fence) {
			if (!fence.isDialogShown()) showDialog(fence);
		}

		@Override
		public void exitFence(GeoFence fence) {
		}

		@Override
		public void showDialog(final GeoFence fence) {
			if (activity.isFinishing()) return;
			fence.setDialogShown(true);
			new AlertDialog.Builder(activity)
					.setMessage(fence.getMessage())
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!Utils.isEmpty(fence.getUrl())) {
								new LaunchActionHelper(activity, fence.getUrl(), AppSections.HOME).run();
							}
						}
					})
					.show();
		}
	};
}
