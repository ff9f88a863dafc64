/*
 * Shows a two-column grid of photocards for one category and opens the camera screen for a tapped
 * card. onCreateView reads the category id, wires the grid to a PhotocardsGridAdapter and starts a
 * DataAccess request. Results are forwarded as runnables through a main-looper Handler.
 * photosReady gives the cards to the adapter, which preloads previews and then runs photosCached
 * to hide the progress; error hides the progress and shows the empty view. onDestroy switches all
 * three runnables off.
 */
package com.zalralor.devpackage.photos;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsGalleryFragment extends Fragment implements AdapterView.OnItemClickListener, OnDataReadyListener {

    public static final String TAG = PhotocardsGalleryFragment.class.getName();

    private Bundle mArgs;
    private String mCategoryId;

    private RelativeLayout mProgress;
    private GridView mGridView;
    private View mEmptyView;
    private PhotocardsModel mDataModel;
    private List<DataRow> mPhotos = new ArrayList<>();
    /**
     * Bound to the main looper, so every runnable posted here touches views on the UI thread
     * whatever thread the data callback came from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PhotocardsGridAdapter mGridAdapter;

    /**
     * Used both when the request fails and when it returns an empty card list.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            mProgress.setVisibility(View.GONE);
            showEmptyView();
        }
    };

    /**
     * Reads the payload stored by setData in onDataReady. mPhotos and the adapter get the same
     * list, so onItemClick's position indexes exactly what the grid shows.
     */
    private DataReadyRunnable photosReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            mDataModel = (PhotocardsModel) data;
            mPhotos = mDataModel.getCards();
            mGridAdapter.setItems(mPhotos);
        }
    };

    // hides the progress once the first previews are cached
    private StateCheckRunnable photosCached = new StateCheckRunnable() {
        @Override
        public void execute() {
            mProgress.setVisibility(View.GONE);
        }
    };

    /**
     * The category id is stored under "mCategoryId", the key processExtras reads back.
     */
    public static PhotocardsGalleryFragment newInstance(final String categoryId,
                                                        final String initiator) {
        final PhotocardsGalleryFragment frag = new PhotocardsGalleryFragment();
        final Bundle args = new Bundle();
        args.putSerializable("mCategoryId", categoryId);
        args.putSerializable("initiator", initiator);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photocards_gallery, container, false);

        ViewBuilder.windowBackground(v.findViewById(R.id.window_container));

        mArgs = getArguments();
        // Must run before getPhotocards, which builds its URL from mCategoryId.
        processExtras();

        mProgress = (RelativeLayout) v.findViewById(R.id.progress_component_large);

        mGridView = (GridView) v.findViewById(R.id.photos_grid);
        mGridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
        mGridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mGridView.setOnItemClickListener(this);

        // photosCached is the adapter's cache callback; the adapter runs it after preloading the
        // first previews, which is what hides the progress on success.
        mGridAdapter = new PhotocardsGridAdapter(getActivity(), photosCached);
        mGridView.setAdapter(mGridAdapter);

        setGridProperties();

        // error is only run through mHandler.post, so it executes after onCreateView returns; by
        // then setUpEmptyView has assigned mEmptyView, even though it is called after the request
        // starts.
        getPhotocards();

        setUpEmptyView(v);

        return v;
    }

    @Override
    public void onDestroy() {
        photosReady.setEnabled(false);
        error.setEnabled(false);
        photosCached.setEnabled(false);
        super.onDestroy();
    }

    /**
     * With no arguments or no stored id, the category falls back to "0".
     */
    private void processExtras() {
        if (mArgs != null)
            mCategoryId = mArgs.getString("mCategoryId");

        if (mCategoryId == null)
            mCategoryId = "0";
    }

    /**
     * Results come back to this fragment through onDataReady or onDataError.
     */
    private void getPhotocards() {
        mProgress.setVisibility(View.VISIBLE);

        String url = ConfigManager.get().getPhotocardsUrl(mCategoryId);
        DataAccess.newInstance().getData(url, AppSections.PHOTOCARDS, this);
    }

    private void setGridProperties() {
        mGridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL);
    }

    /**
     * Without a camera the user gets a toast and nothing else. Otherwise the CAMERA permission is
     * requested; the filter drops a denial, so the success branch runs only on a grant, and a
     * denial does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!Utils.isCameraAvailable()) {
            MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
            return;
        }

        final RxPermissions permission = new RxPermissions(requireActivity());
        permission.request(Manifest.permission.CAMERA).filter(granted -> granted).subscribe(
                granted -> {
                    // user permits, onward to camera!
                    Intent intent = new Intent(getActivity(), PhotocardsCameraActivity.class);
                    final DataRow photocard = mPhotos.get(position);
                    // Same image, urls, one_x path the grid uses for its previews.
                    final String finalImageUrl = photocard.getChild(R.string.K_IMAGE).getChild(R.string.K_URLS).getValue(R.string.K_ONE_X);
                    intent.putExtra("url", finalImageUrl);
                    intent.putExtra("id", photocard.getValue(R.string.K_ID));
                    startActivity(intent);
                },
                throwable -> Log.e(TAG, throwable.getMessage()));
    }

    @Override
    public void onDataError(Exception e) {
        // Only the single-argument callbacks act; the fingerprint overloads below are empty.
        mHandler.post(error);
    }

    @Override
    public void onDataError(Exception e, String dal_fingerPrint) {}

    @Override
    public void onDataError(Exception e, String dal_fingerPrint,
                            Object moreData) {
    }

    /**
     * The payload is cast to PhotocardsModel. A non-empty card list posts photosReady; an empty
     * one posts error.
     */
    @Override
    public void onDataReady(Object payload) {

        final PhotocardsModel photocardsModel = (PhotocardsModel) payload;
        final List<DataRow> nuCards = photocardsModel.getCards();

        // Set before posting so photosReady sees this payload when it runs on the main thread.
        photosReady.setData(payload);

        if (!Utils.isEmpty(nuCards)) {
            mHandler.post(photosReady);
        } else {
            mHandler.post(error);
        }
    }

    @Override
    public void onDataReady(Object payload, String dal_fingerPrint) {}

    @Override
    public void onDataReady(Object payload, String dal_fingerPrint,
                            Object moreData) {
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Only fills the text and colors; the container stays as laid out until showEmptyView makes it
     * visible.
     */
    private void setUpEmptyView(View v) {
        mEmptyView = v.findViewById(R.id.container);

        final int color = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

        final TextView title = v.findViewById(R.id.title);
        title.setText(R.string.empty_photocards_title);
        title.setTextColor(color);

        final TextView body = v.findViewById(R.id.body);
        body.setText(R.string.empty_photocards_desc);
        body.setTextColor(color);
    }

}
