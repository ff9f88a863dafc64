/*
 * Shows who is going to an event and lets the logged-in user mark or cancel attendance.
 * onActivityCreated starts the fetch of the going list. Its result arrives through the
 * OnDataReadyListener callbacks and is posted to handler, so the dataReady or error runnable
 * updates the UI. Attend and cancel requests run on worker threads and post their outcome back the
 * same way. The "myEvents" preference stores the ids of events the user is going to, and it
 * decides whether the button offers going or cancel.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventGoingFragment extends Fragment implements OnDataReadyListener, CatchMediaPlayer{

	public final static String TAG = EventGoingFragment.class.getName();

	private View view;
	private String id;
	private String going;
	private Button goingButton;
	private List<DataRow> goingUsers = new ArrayList<DataRow>();
	private EventGoingUsersModel dataModel;
	/**
	 * Cached copy of the "myEvents" preference, with each id followed by a comma, e.g. "12,34,".
	 * It is written back to the preference whenever an id is added or removed.
	 */
	private String myEventIds;
	private ProgressDialog progressDialog;
	protected String serviceUrl;
	/**
	 * Raw reply of the attend request. It is written on the worker thread in postGoing and read in
	 * requestResultReady after the handler post.
	 */
	private String requestResult;
	private View progress;
	private EventGoingListAdapter listAdapter;
	private RecyclerView recyclerView;
	private DataRow event;
	private ConfigManager confMan = ConfigManager.get();
	private int type;
	private int position;
	protected boolean initialized;
	/**
	 * Set by onDataError on whatever thread delivers the callback and read by the error runnable
	 * on the handler's thread, hence volatile.
	 */
	private volatile boolean noResults;
	protected Handler handler = new Handler();

	/**
	 * Arguments go into the Bundle rather than fields so they survive the fragment being
	 * re-created. onCreate reads them back under the same keys.
	 */
	public static EventGoingFragment newInstance(String id, String going, int type, int position, DataRow eventItem){
		EventGoingFragment fragment = new EventGoingFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("going", going);
		args.putInt("type", type);
		args.putInt("position", position);
		args.putSerializable("eventItem", eventItem);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void catchUpMediaPlayer(Boolean bool) {
		L.d(TAG, "catchUpMediaPlayer " + bool);
		Activity act = getActivity();
		ViewGroup layout = (ViewGroup) act.findViewById(android.R.id.content).findViewById(R.id.root_view);
		if (layout == null) {
			return;
		}
		
		MediaPlayerLayout playerLayout = (MediaPlayerLayout) layout.findViewById(R.id.media_player);
		if (playerLayout != null) {
			ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
			// true sets a bottom margin of Utils.pix(50) and false sets Utils.pix(0). Other layout
			// param types are left unchanged.
			if (params instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, bool ? Utils.pix(50) : Utils.pix(0));
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		id = args.getString("id");
		type = args.getInt("type");
		going = args.getString("going");
		position = args.getInt("position");
		event = (DataRow) args.getSerializable("eventItem");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_event_going, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		listAdapter = new EventGoingListAdapter(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setAdapter(listAdapter);

		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		progress = view.findViewById(R.id.progress_component_large);
		goingButton = (Button) view.findViewById(R.id.going_button);

		myEventIds = PreferenceManager.get().getString("myEvents", "");
		// Wrapping both sides in commas matches whole ids only. With myEventIds "12,34," and id
		// "34", ",12,34," contains ",34,", but id "4" gives ",4,", which does not match.
		if (!Utils.isEmpty(myEventIds) && Strings.build(new String[]{ ",", myEventIds }).contains(Strings.build(new String[]{ ",", id, "," }))) {
			setCancelGoingButton();
		} else {
			setGoingButton();
		}

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		dataReady.setEnabled(true);
		cancelGoingReady.setEnabled(true);
		deleteError.setEnabled(true);
		error.setEnabled(true);

		return view;
	}

	@Override
	public void onDestroyView() {
		dataReady.setEnabled(false);
		cancelGoingReady.setEnabled(false);
		deleteError.setEnabled(false);
		error.setEnabled(false);

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load uses getFreshData. Refreshes after attend or cancel pass true and use
		// getNewFreshData.
		getTours(false);
	}

	private void getTours(boolean update) {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getToursGoingUrl(id);

		if (update) {
			DataAccess.newInstance().getNewFreshData(serviceUrl, "TourGoingUsers", this);
		} else {
			DataAccess.newInstance().getFreshData(serviceUrl, "TourGoingUsers", this);
		}
	}

	private String makeGoingButtonText(){
		if ( type == 0 ){
			return getString(R.string.i_went);
		}else{
			return getString(R.string.i_am_going);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-posts dataReady with the data it last received, so a resumed fragment re-applies the
		// count. It is skipped until the first load has finished.
		if (initialized) handler.post(dataReady);
	}

	private DataReadyRunnable dataReady = new DataReadyRunnable() {

		@Override
		public void execute() {
			dataModel = (EventGoingUsersModel) data;
			// The model's own list is used. setGoingAmount passes it to the adapter only when it
			// is non-empty.
			goingUsers = dataModel.getData();
			noResults = false;

			setGoingAmount();
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};

	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {
			// An empty result is handled here because setGoingAmount never hands an empty list to
			// the adapter. Without this, the previous users would stay on screen.
			if (goingUsers != null && noResults) {
				goingUsers.clear();
				listAdapter.setItems(goingUsers);
				listAdapter.notifyDataSetChanged();
			}

			setGoingAmount();
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception e) {
		// Only the "Zero Records" message marks the result as empty. Other errors keep the current
		// list and just hide the progress view.
		if ("Zero Records".equals(e.getMessage())) {
			noResults = true;
		}

		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		dataReady.setData(data);
		handler.post(dataReady);
	}

	@Override
	public void onDataReady(Object data, String serviceUrl) {
	}

	@Override
	public void onDataError(Exception e, String serviceUrl) {
	}

	@Override
	public void onDataReady(Object data, String serviceUrl, Object key) {
	}

	@Override
	public void onDataError(Exception e, String serviceUrl, Object key) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 209 retries the attend request if the user is now logged in. Every other
		// code is forwarded to the host activity, which must be an EventDetailActivity.
		if (requestCode != 209) {
			EventDetailActivity activity = (EventDetailActivity) getActivity();
			activity.onActivityResult(requestCode, resultCode, data);
		} else {
			if (Utils.isLoggedIn()) {
				postGoing();
			}
		}
	}

	private Runnable requestResultReady = new Runnable() {

		@Override
		public void run() {
			// The reply can arrive after the activity is gone, so in that case the dialog and
			// button are not touched.
			if (getActivity() == null || getActivity().isFinishing()) return;
			progressDialog.dismiss();

			// A numeric reply other than 0 counts as success and triggers a refresh. A reply that
			// Utils.isNumeric rejects is treated as 0. For example, "1" parses to 1 and refreshes.
			int success = Utils.isNumeric(requestResult) ? Integer.parseInt(requestResult) : 0;
			if (success != 0) getTours(true);

			goingButton.setEnabled(true);

			if (type == 1) {
				getActivity().showDialog(0);
			}

			if (success != 0 && (type == 1 || type == 0)) {
				String currentId = Strings.build(new String[]{ id, "," });
				// The id is appended only if it is not already present, so a repeated success
				// never duplicates it. For example, "12," with id 34 becomes "12,34,".
				if (Strings.build(new String[]{ ",", myEventIds }).indexOf(Strings.build(new String[]{ ",", currentId })) < 0) {
					myEventIds = Strings.build(new String[]{ myEventIds, currentId });
					PreferenceManager.get().setString("myEvents", myEventIds);
					setCancelGoingButton();
				}
			}
		}
	};

	private void postGoing() {
		GATrackingHelper.trackEventIAmGoing();
		progressDialog.show();
		goingButton.setEnabled(false);

		ThreadFactory.newThread(new Runnable() {
			public void run() {
				requestResult = HttpClient.get().makeHttpGetRequestGetString(confMan.getToursGoingPostUrl(id));
				handler.post(requestResultReady);
			}
		},
		Strings.build(new String[]{TAG, "->", "OnGoingButtonTouchListener"})).start();
	}

	public void setGoingAmount() {
		if (goingUsers != null) {
			// going becomes the user count as text and is sent to the host, which must be an
			// EventDetailActivity. A null list sets it to "0" without updating the host.
			going = "" + goingUsers.size();
			EventDetailActivity activity = (EventDetailActivity) getActivity();
			activity.updateCommentsCount(going);

			if (goingUsers.size() > 0) {
				listAdapter.setItems(goingUsers);
			}
		} else {
			going = "0";
		}
	}

	private void setGoingButton() {
		ViewBuilder.buttonStyle(goingButton, true);
		goingButton.setText(makeGoingButtonText());
		goingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Utils.isNetworkUp()) {
					if (Utils.isLoggedIn()) {
						postGoing();
					} else {
						SocialFeaturesHelper.logInSocialAccount(getActivity());
					}
				} else {
					MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
				}
			}
		});
	}

	private void setCancelGoingButton() {
		ViewBuilder.buttonRevertActionStyle(goingButton);
		goingButton.setText(R.string.cancel);
		goingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GATrackingHelper.trackEventCancel();
				deleteMyEvent();
			}
		});
	}

	private void deleteMyEvent() {
		// Nothing is sent when the local id list is empty, so the button then does nothing and
		// stays enabled.
		if (!Utils.isEmpty(myEventIds)) {
			// The activity is captured before the worker starts, because setResult is called from
			// that thread after the request returns.
			final Activity activity = getActivity();
			progressDialog.show();
			goingButton.setEnabled(false);

			ThreadFactory.newThread(new Runnable() {
				public void run() {
					String result = HttpClient.get().makeHttpGetRequestGetString(confMan.getToursRemoveGoingUrl(id));

					// Only the exact reply "1" counts as removed. Any other reply, including null,
					// posts deleteError.
					if (result != null && result.equals("1")) {
						Intent intent = new Intent();
						intent.putExtra("itemId", id);
						intent.putExtra("position", position);

						// Returns the cancelled item's id and list position to this activity's
						// caller with RESULT_OK.
						activity.setResult(Activity.RESULT_OK, intent);

						handler.post(cancelResultsSave);
					} else {
						handler.post(deleteError);
					}
				}
			},
			Strings.build(new String[]{TAG, "->", "deleteMyEvent"})).start();
		}
	}

	private Runnable cancelResultsSave = new Runnable() {

		@Override
		public void run() {
			// Removes ",id," and then strips the added leading comma. For example, "12,34," with
			// id 34 gives ",12,34,", then ",12,", then "12,". Removing the only id, "5,", leaves
			// "," and then "".
			myEventIds = Strings.build(new String[]{ ",", myEventIds }).replace(Strings.build(new String[]{ ",", id, "," }), ",");
			myEventIds = myEventIds.substring(1);
			PreferenceManager.get().setString("myEvents", myEventIds);

			CalendarHelper ch = new CalendarHelper(getActivity());
			ch.delete(event);

			// Called directly rather than posted, because this runnable already runs on the
			// handler's thread.
			cancelGoingReady.run();
		}
	};

	private StateCheckRunnable cancelGoingReady = new StateCheckRunnable() {

		@Override
		public void execute() {
			progressDialog.dismiss();
			goingButton.setEnabled(true);
			setGoingButton();

			// Refetches the going list with getNewFreshData after a successful cancel.
			getTours(true);
		}
	};

	private StateCheckRunnable deleteError = new StateCheckRunnable(){

		@Override
		public void execute() {
			MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
			progressDialog.dismiss();
			goingButton.setEnabled(true);
		}};
}
