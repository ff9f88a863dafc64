/*
 * Shows fan wall photos in a grid, loads them through DataAccess and reloads them on
 * pull-to-refresh. onCreateView wires up the grid and the refresh layout, then getPhotos requests
 * the comments URL with this fragment as the listener. onDataReady posts either photosReady or
 * error to a main-looper Handler, so all view changes happen on the UI thread. photosReady swaps
 * in the new list and hands it to the adapter, whose finished callback stops the spinner, while
 * error shows the empty view and stops the spinner itself. mPhotos is the same list the adapter
 * displays, so grid click positions index straight into it.
 */
package com.zalralor.devpackage.fanwall;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.photos.PhotosGridAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class FanWallPhotosFragment extends Fragment implements AdapterView.OnItemClickListener, OnDataReadyListener, CatchMediaPlayer {

    public static final String TAG = FanWallPhotosFragment.class.getName();

    /**
     * Bound to the main looper so that runnables posted from the data callbacks touch views only
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PhotosGridAdapter mGridAdapter;
    private GridView mGridView;
    /**
     * After each load this is the same list instance the adapter receives, and onItemClick relies
     * on that to map a grid position to its row.
     */
    private List<DataRow> mPhotos = new ArrayList<>();
    private RelativeLayout mEmptyView;
    private SwipeRefreshLayout mRefreshLayout;
    private int mSortingType;
    private String mController;

    /**
     * Only the category id and the controller name go into the arguments. sortingType is not
     * stored, so a fragment built here reads the -3 default in onCreateView.
     */
    public static FanWallPhotosFragment newInstance(String categoryId, String controller) {
        FanWallPhotosFragment fragment = new FanWallPhotosFragment();
        Bundle args = new Bundle();
        args.putSerializable("mCategoryId", categoryId);
        args.putSerializable("controller", controller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fanwall_photos, container, false);
        ViewBuilder.windowBackground(rootView.findViewById(R.id.window_container));

        Bundle args = getArguments();
        // When the arguments lack them, sorting falls back to -3 and the controller to
        // "FanWallViewController". The sorting type goes into the request URL, and both values are
        // forwarded to the gallery on item click.
        mSortingType = args.getInt("sortingType", -3);
        mController = args.getString("controller", "FanWallViewController");

        mRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for fresh data, while the first load in onCreateView goes
                // through getData.
                getPhotos(true);
            }
        });

        mGridAdapter = new PhotosGridAdapter(getActivity(), new PhotosHelper());
        // On a successful load the spinner is stopped only through this adapter callback, not by
        // photosReady.
        mGridAdapter.setPhotosFinishedCallback(callback);

        mGridView = rootView.findViewById(R.id.photos_grid);
        mGridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
        mGridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
        mGridView.setOnItemClickListener(this);
        mGridView.setAdapter(mGridAdapter);

        // setUpEmptyView must run before getPhotos, because a failed or empty load ends in
        // showEmptyView, which uses mEmptyView without a null check.
        setUpEmptyView(rootView);
        setColumns();
        getPhotos(false);

        return rootView;
    }

    @Override
    public void onResume() {
        GATrackingHelper.trackScreen(GAScreen.FAN_WALL_PHOTOS_TAB);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Both runnables are disabled before teardown, since a data response can still post one of
        // them to mHandler after the fragment is destroyed.
        photosReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    private void setUpEmptyView(View rootView) {
        mEmptyView = rootView.findViewById(R.id.container);
        int textColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
        ((TextView) rootView.findViewById(R.id.title)).setTextColor(textColor);
        ((TextView) rootView.findViewById(R.id.body)).setTextColor(textColor);
    }

    /**
     * Clears any empty state and shows the spinner before the request. The URL combines the app
     * id, a fixed "0" and mSortingType, and freshData picks getFreshData over getData.
     */
    private void getPhotos(boolean freshData) {
        hideEmptyView();
        setRefreshState(true);
        String appId = ConfigManager.get().getAppId();
        String url = ConfigManager.get().getCommentsUrl("fanwall", appId, "0", mSortingType);
        if (freshData) {
            DataAccess.newInstance().getFreshData(url, AppSections.FAN_WALL, this, null);
        } else {
            DataAccess.newInstance().getData(url, AppSections.FAN_WALL, this);
        }
    }

    private void setColumns() {
        mGridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setRefreshState(boolean state) {
        if (mRefreshLayout != null)
            mRefreshLayout.setRefreshing(state);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes mPhotos directly, which works because the adapter was given this same
        // list in photosReady.
        DataRow item = mPhotos.get(position);
        Intent intent = new Intent(getActivity(), PhotosGalleryActivity.class);
        intent.putExtra("guid", item.getValue(R.string.K_GUID));
        intent.putExtra("initiator", AppSections.FAN_WALL);
        intent.putExtra("sortingType", mSortingType);
        intent.putExtra("commentId", item.getValue(R.string.K_ID));
        intent.putExtra("itemId", item.getValue(R.string.K_ITEM_ID));
        intent.putExtra("controller", mController);
        startActivity(intent);
    }

    @Override
    public void onDataError(Exception exception, String url) {}

    @Override
    public void onDataError(Exception exception, String url, Object callback) {}

    @Override
    public void onDataReady(Object data, String url) {}

    @Override
    public void onDataReady(Object data, String url, Object callback) {}

    @Override
    public void onDataError(Exception e) {
        // Any load failure ends in the empty view with the spinner stopped.
        mHandler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // data must be a CommentsModel, otherwise the cast throws.
        List<DataRow> photos = ((CommentsModel) data).getData();
        photosReady.setData(photos);
        // An empty result is handled like an error. Zero rows posts error, which shows the empty
        // view, while one or more rows posts photosReady.
        if (photos.size() > 0) mHandler.post(photosReady);
        else mHandler.post(error);
    }

    private Runnable callback = new Runnable() {
        @Override
        public void run() {
          setRefreshState(false);
        }
    };

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            showEmptyView();
            setRefreshState(false);
        }
    };

    private DataReadyRunnable photosReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // Empties the previous list, which is the one the adapter was holding, then points
            // mPhotos at the new rows and passes that list to the adapter.
            mPhotos.clear();
            mPhotos = (List<DataRow>) data;
            mGridAdapter.setItems(mPhotos);
        }
    };

    /*
     * Sets the media player's bottom margin depending on the given flag.
     */
    @Override
    public void catchUpMediaPlayer(Boolean lock) {
        // Returns quietly when the activity content has no root_view or no media_player view.
        ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content).findViewById(R.id.root_view);
        if (rootView == null) return;

        MediaPlayerLayout player = (MediaPlayerLayout) rootView.findViewById(R.id.media_player);
        if (player == null) return;
        ViewGroup.LayoutParams params = player.getLayoutParams();

        // Only params that support margins are changed. With lock true the bottom margin is
        // Utils.pix(50), with false it is Utils.pix(0).
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params)
                    .setMargins(0, 0, 0, lock ? Utils.pix(50) : Utils.pix(0));
        }
    }
}
