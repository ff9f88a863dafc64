/*
 * Shows a grid of photos whose source URL depends on the initiator, category and show arguments.
 * onCreateView reads the arguments, builds the adapter and starts a fetch through DataAccess with
 * this fragment as listener. onDataReady(Object) pulls the rows out of the model and posts either
 * photosReady or error to a main-thread handler. The list is then handed to the adapter, and the
 * adapter's finished callback hides the progress view. Tapping a cell opens the gallery or the
 * unlock screen, and result code 130 re-checks lock state; onDestroy turns off the enabled flag of
 * both posted runnables.
 */
package com.zalralor.devpackage.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.events.EventPhotosModel;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsPhotosFragment extends Fragment implements AdapterView.OnItemClickListener,
																	OnDataReadyListener {
	public static final String TAG = PhotocardsPhotosFragment.class.getName();

	/**
	 * Replaced as a whole by photosReady; onItemClick indexes it by grid position, so it must hold
	 * the same rows the adapter was given.
	 */
	private List<DataRow> mPhotos = new ArrayList<DataRow>();
	private RelativeLayout mProgress;
	private GridView mGridView;
	private PhotosGridAdapter mGridAdapter;
	private String mShowId;
	private String mCategoryId;
	private String mInitiator;
	private Bundle mArgs;

	private PhotosHelper mHelper = new PhotosHelper();
	/**
	 * Results are posted here so that views are changed on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	
	public PhotocardsPhotosFragment() {
		super();
	}

	/**
	 * Only the category and the initiator are stored; processExtras also reads "showId", which
	 * this factory does not put.
	 */
	public static PhotocardsPhotosFragment newInstance(String categoryId, String initiator) {
		PhotocardsPhotosFragment fragment = new PhotocardsPhotosFragment();
		Bundle args = new Bundle();
        args.putSerializable("mCategoryId", categoryId);
        args.putSerializable("initiator", initiator);
        fragment.setArguments(args);
        return fragment;
	}
	
	
	/**
	 * Given to the adapter, so the spinner hides when the adapter reports its photos finished
	 * rather than when the data arrives.
	 */
	private Runnable photosFinished = new Runnable() {
		public void run() {
			mProgress.setVisibility(View.GONE);
		}
	};

	private StateCheckRunnable error = new StateCheckRunnable() {
		
		public void execute() {
			mProgress.setVisibility(View.GONE);
		}
	};

	/**
	 * data is filled by onDataReady just before the post, and the cast assumes it is a list of
	 * rows.
	 */
	private DataReadyRunnable photosReady = new DataReadyRunnable() {
					
		public void execute() {
			mPhotos = (List<DataRow>) data;
			mGridAdapter.setItems(mPhotos);
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_photos, container, false );

		// The arguments must be read before getPhotos, since the URL choice depends on them.
		mArgs = getArguments();
		processExtras();
		
		GATrackingHelper.trackScreen( GAScreen.PHOTOS );
		
		ViewBuilder.windowBackground( view.findViewById( R.id.window_container ) );

		mProgress = view.findViewById( R.id.progress_component_large );
		mGridAdapter = new PhotosGridAdapter( getActivity(), mHelper );
		mGridAdapter.setPhotosFinishedCallback( photosFinished );
		mGridView = view.findViewById( R.id.photos_grid );
		mGridView.setHorizontalSpacing( PhotosGridAdapter.HORIZONTAL_SPACING );
		mGridView.setVerticalSpacing( PhotosGridAdapter.VERTICAL_SPACING );
		mGridView.setOnItemClickListener( PhotocardsPhotosFragment.this );
		mGridView.setAdapter( mGridAdapter );
		setGridProperties();
		
		getPhotos();
		
		return view;
	}

	@Override
	public void onDestroy() {
		// Disabled before teardown, so results posted after destruction are gated by the enabled
		// flag.
		photosReady.setEnabled( false );
		error.setEnabled( false );
		
		super.onDestroy();
	}
	
	/**
	 * With no arguments the initiator is null and the category becomes "0", so getPhotos falls
	 * through to getPhotosUrl("0").
	 */
	private void processExtras() {
		if( mArgs != null ){
			mInitiator = mArgs.getString("initiator");
			mShowId = mArgs.getString("showId");
			mCategoryId = mArgs.getString("mCategoryId");
		}
		if( mCategoryId == null ) {
			mCategoryId = "0";
		}
	}
	
	/**
	 * Initiator "EventPhotos" uses the tour URL for mShowId with key "EventPhotos". PHOTOCARDS
	 * uses the photocards gallery for mCategoryId with key PHOTOS. Anything else, null included,
	 * uses the plain photos URL.
	 */
	private void getPhotos(){
		mProgress.setVisibility(View.VISIBLE);
		String url = null;
		String configKey = AppSections.PHOTOS;
		
		if( Utils.isEqual(mInitiator, "EventPhotos") ){
			url = ConfigManager.get().getTourPhotosUrl(mShowId);
			configKey = "EventPhotos";
		} else if( Utils.isEqual(mInitiator, AppSections.PHOTOCARDS) ) {
			url = ConfigManager.get().getPhotocardsGalleryUrl(mCategoryId);
			configKey = AppSections.PHOTOS;
		} else {
			url = ConfigManager.get().getPhotosUrl(mCategoryId);
		}
		
		DataAccess.newInstance().getFreshData( url, configKey, this );
	}
	
	
	private void setGridProperties(){
		mGridView.setNumColumns( PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions map one-to-one onto mPhotos.
		DataRow row = mPhotos.get( position );
		
		if( mHelper.isLocked( row ) ) {
			handleLockedItem(row);
		} else {
			Intent photos = new Intent(getActivity(), PhotosGalleryActivity.class);
			// Both branches put the same guid, so the initiator changes nothing here.
			if( Utils.isEqual(mInitiator, "EventPhotos") ) {
				photos.putExtra("guid", row.getValue(R.string.K_GUID));
			} else {
				photos.putExtra("guid", row.getValue(R.string.K_GUID));
			}
			photos.putExtra("initiator", mInitiator);
			photos.putExtra("showId", mShowId);
            photos.putExtra("mCategoryId", mCategoryId);
			startActivity( photos );
		}
	}
	
	/**
	 * A row with no unlock method falls back to "qr". The whole row is also attached as "dataRow"
	 * next to the single fields.
	 */
	private void handleLockedItem(DataRow row) {
		String unlockMethod = row.getValue( R.string.K_UNLOCK_METHOD );
		if( Utils.isEmpty( unlockMethod ) ) {
			unlockMethod = "qr";
		}
		Context ctx = App.get();
		Intent intent = new Intent( ctx, ContentUnlockActivity.class );
		populateIntent( intent, row, unlockMethod );
		intent.putExtra("dataRow", row);
		// request code for the content unlock screen
		startActivityForResult(intent, 214);
	}
	
	private void populateIntent(Intent intent, DataRow row, String unlockMethod) {
		intent.putExtra("guid",	row.getValue( R.string.K_GUID ) );
		intent.putExtra("title", row.getValue( R.string.K_CAPTION ) );
		intent.putExtra("image",UrlUtils.getListImageUrl( row ) );
		intent.putExtra("groupId", row.getValue( R.string.K_UNLOCK_GROUP_ID ) );
		intent.putExtra("lockType",	unlockMethod);
		intent.putExtra("section", AppSections.PHOTOS);
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Only the result code is checked, so any returning activity with 130 refreshes lock state
		// and redraws the grid.
		if( resultCode == 130 ) { //re-check content manager for unlocked items
			mHelper.refreshContentManager();
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The overloads that take a config key or date do nothing; only the one-argument callbacks
	 * act.
	 */
	public void onDataReady(Object data, String configKey) {

	}

	public void onDataReady(Object data, String configKey, Object date) {

	}

	public void onDataError(Exception e, String configKey) {

	}

	public void onDataError(Exception e, String configKey, Object date) {

	}
	
	/**
	 * An unknown model type leaves items null. Null and empty lists both post error, which hides
	 * the spinner and leaves the grid unchanged.
	 */
	public void onDataReady(Object data) {
		List<DataRow> items = null;
		if( data instanceof EventPhotosModel) {
			items = ((EventPhotosModel) data).getData();

		} else if( data instanceof PhotosModel ) {
			items = ((PhotosModel) data).getData();

		}
		photosReady.setData( items );
		if( !Utils.isEmpty(items) ) {
			mHandler.post( photosReady );
		} else {
			mHandler.post( error );
		}
	}
	
	/**
	 * Failures only hide the spinner; the previous rows stay in place.
	 */
	public void onDataError(Exception e) {
		mHandler.post( error );
	}
}
