/*
 * Shows a three-column grid of photos for the show whose id arrives as the "id" argument from
 * newInstance. onCreateView builds the grid and starts a load through DataAccess with this
 * fragment as listener. An EventPhotosModel arrives in onDataReady and is posted through
 * photosReady, which fills the adapter and hides the spinner; errors post a runnable that only
 * hides it. Both runnables are enabled when the view is created and disabled in onDestroyView. A
 * tapped photo opens the gallery, or the unlock screen if it is locked.
 */
package com.zalralor.devpackage.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventPhotosFragment extends Fragment implements AdapterView.OnItemClickListener, OnDataReadyListener, CatchMediaPlayer {

	public static final String TAG = EventPhotosFragment.class.getName();

	private EventGalleryAdapter gridAdapter;

	private String id;
	protected String serviceUrl;

	private View progress;
	private RecyclerView gridView;

	private PhotosHelper helper = new PhotosHelper();
	/**
	 * Listener callbacks reach the views only through runnables posted to this handler.
	 */
	protected Handler handler = new Handler();
	/**
	 * Replaced by each load and indexed by position in onItemClick, so it must match the adapter's
	 * items.
	 */
	private List<DataRow> photos = new ArrayList<>();

	private DataReadyRunnable photosReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// The same list instance goes to the adapter, so both hold one list.
			photos = (List) data;
			gridAdapter.setItems(photos);
			progress.setVisibility(View.GONE);
		}

	};

	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * The id travels in the arguments bundle, which onCreateView reads back.
	 */
	public static EventPhotosFragment newInstance(String id) {
		Bundle b = new Bundle();
		b.putString("id", id);
		EventPhotosFragment f = new EventPhotosFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void catchUpMediaPlayer(Boolean add) {

		// Sets the bottom margin of the media player under root_view to Utils.pix(50) when add is
		// true, else 0, and stops quietly when either view is missing.
		View container = getActivity().findViewById(android.R.id.content);
		ViewGroup rootView = container.findViewById(R.id.root_view);
		if(rootView == null) {
			return;
		}
		MediaPlayerLayout mediaPlayerLayout = rootView.findViewById(R.id.media_player);
		if(mediaPlayerLayout == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mediaPlayerLayout.getLayoutParams();
		if(lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams)lp).setMargins(0, 0, 0, add ? Utils.pix(50) : Utils.pix(0));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ThemeManager trm = ThemeManager.get();
		View view = inflater.inflate(R.layout.fragment_event_photos, container, false);
		view.setBackgroundColor(trm.getColor(R.string.K_CONTENT_BG_COLOR));

		progress = view.findViewById(R.id.progress_component_large);
		gridView = view.findViewById(R.id.photos_grid);
		Button uploadPhoto = view.findViewById(R.id.upload_photo_button);
		// The upload button stays visible only when the configured app id equals this fixed value.
		if(!ConfigHelper.get().getAppId().equals("122599")){	uploadPhoto.setVisibility(View.GONE); }

		ViewBuilder.buttonStyle(uploadPhoto, true);
		uploadPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GATrackingHelper.trackEventUploadPhoto();
				if (Utils.isNetworkUp()) {
					// Asks the host activity to show its managed dialog with id 2, and only when
					// the network is up.
					getActivity().showDialog(2);
				} else {
					MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, R.drawable.ic_status_alert);
				}
			}
		});

		id = getArguments().getString("id");
		gridAdapter = new EventGalleryAdapter(getActivity(), id);
		// Three columns per row.
		gridView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		gridView.setAdapter(gridAdapter);

		// Turned back on at each view creation, because onDestroyView turns them off.
		photosReady.setEnabled(true);
		error.setEnabled(true);

		getItems(false);
		return view;

	}

	@Override
	public void onDestroyView() {
		photosReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroyView();
	}

	/**
	 * With fresh set, getFreshData runs and the spinner is left as it is; otherwise the spinner
	 * shows and getData runs. Both use "EventPhotos" as the section and this fragment as listener.
	 */
	public void getItems(boolean fresh) {

		serviceUrl = ConfigManager.get().getTourPhotosUrl(id);
		if(fresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "EventPhotos", this, null);
		} else {
			progress.setVisibility(View.VISIBLE);
			DataAccess.newInstance().getData(serviceUrl, "EventPhotos", this);
		}
	}

	/**
	 * Only the single-argument onDataReady and onDataError are acted on; the section and index
	 * forms are empty.
	 */
	@Override
	public void onDataReady(Object data, String section) {
		// do nothing
	}

	@Override
	public void onDataReady(Object data) {

		// The cast expects the "EventPhotos" load to return an EventPhotosModel.
		EventPhotosModel model = (EventPhotosModel) data;
		List<DataRow> items = model.getData();
		photosReady.setData(items);
		// The rows are stored on the runnable and the UI update is posted to handler, not run in
		// this callback.
		handler.post(photosReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataError(Exception e, String section) {// do nothing
	}

	@Override
	public void onDataReady(Object data, String section, Object index) {// do nothing
	}

	@Override
	public void onDataError(Exception e, String section, Object index) {// do nothing
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {

		// Position must be a valid index into photos.
		DataRow photo = photos.get(position);
		if (helper.isLocked(photo)) {
			handleLockedItem(photo);
		} else {
			// launch slideshow
			Intent intent = new Intent(App.get(), PhotosGalleryActivity.class);
			// Both branches put the same guid extra.
			if (Utils.isEqual("EventPhotos", "EventPhotos")) {
				intent.putExtra("guid", photo.getValue(R.string.K_GUID));
			} else {
				intent.putExtra("guid", photo.getValue(R.string.K_GUID));
			}
			intent.putExtra("initiator", "EventPhotos");
			intent.putExtra("showId", id);
			startActivity(intent);
		}
	}

	/**
	 * A row without an unlock method falls back to "qr"; the unlock screen starts for result with
	 * request code 214.
	 */
	public void handleLockedItem(DataRow photo) {
		String type = photo.getValue(R.string.K_UNLOCK_METHOD);
		if (Utils.isEmpty(type)) {
			type = "qr";
		}
		Context context = App.get();
		Intent unlockIntent = new Intent(context, ContentUnlockActivity.class);
		populateIntent(unlockIntent, photo, type);
		// The whole row goes along as well as the separate fields set in populateIntent.
		unlockIntent.putExtra("dataRow", photo);
		startActivityForResult(unlockIntent, 214);
	}

	private void populateIntent(Intent unlockIntent, DataRow photo, String type) {
		unlockIntent.putExtra("guid", photo.getValue(R.string.K_GUID));
		unlockIntent.putExtra("title", photo.getValue(R.string.K_CAPTION));
		unlockIntent.putExtra("image", UrlUtils.getListImageUrl(photo));
		unlockIntent.putExtra("groupId", photo.getValue(R.string.K_UNLOCK_GROUP_ID));
		unlockIntent.putExtra("lockType", type);
		unlockIntent.putExtra("section", AppSections.PHOTOS);
	}
}
