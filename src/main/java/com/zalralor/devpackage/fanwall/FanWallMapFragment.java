/*
 * Shows fan wall comments as avatar markers on a Google Map. Once the map is ready, it requests
 * comments for the category through DataAccess. The data callback posts commentsReady to the main
 * thread, which converts each comment's coordinates and skips those at 0,0. For each remaining
 * comment it builds a circular avatar marker, from a per-image icon cache or loaded with Glide,
 * then animates the camera to the box around the accepted points. Lookups from marker to comment
 * and from marker to popup back the info window adapter, and tapping a popup opens the replies
 * screen for that comment. A running flag stops a second request from starting while one is in
 * progress.
 */
package com.zalralor.devpackage.fanwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.map.BalloonOverlayView;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Map Fragment for fan wall
 */
public class FanWallMapFragment extends Fragment implements OnDataReadyListener, OnMapReadyCallback, CatchMediaPlayer {
    public static final String TAG = FanWallMapFragment.class.getName();

    private ConfigManager mConfMan = ConfigManager.get();

    private Bundle mArgs;

    /**
     * The flag is set when a request starts. Each result path clears it: empty data, the "Zero
     * Records" error, other errors and the end of commentsReady.
     */
    private boolean mOperationRunning = false;
    /**
     * The data callbacks post their work here, so map and view changes happen on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * onCreateView replaces this with -1 before any request can start; the value is passed
     * unchanged to getCommentsUrl.
     */
    private int mSortingType = -4;
    private GoogleMap mMap;
    private List<DataRow> mComments = new ArrayList<>();
    /**
     * Maps each placed marker back to its comment; the info window adapter and the click handler
     * read it.
     */
    private Map<Marker, DataRow> mMarkersMap = new HashMap<>();
    /**
     * Holds the popup view already built for each marker, so getInfoContents can return it again.
     */
    private Map<Marker, View> mInfoWindows = new HashMap<>();
    /**
     * Icons are keyed by profile image URL, so comments that share an avatar reuse one bitmap;
     * because this is a WeakHashMap, an entry can disappear once its key string is no longer
     * referenced elsewhere.
     */
    private Map<String, BitmapDescriptor> mMarkersIcons = new WeakHashMap<>();

    private String mCategoryId;
    private String mController;

    /** Show an error */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            // The flag is cleared before the toast, so a later getComments call is not blocked.
            operationRunning(false);
            MoroToast.makeText(R.string.no_results, Toast.LENGTH_SHORT);
        }
    };

    /** Send data to the adapter */
    private DataReadyRunnable commentsReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            // The old marker lookups are emptied so that markers from an earlier load cannot
            // resolve to comments.
            mMarkersMap.clear();
            mInfoWindows.clear();
            mComments.clear();
            CommentsModel dataFromModel = (CommentsModel) data;
            // mComments now points to the model's own list; addMarker's last-index check runs
            // against this list.
            mComments = dataFromModel.getData();
            mMarkersMap.clear();
            mInfoWindows.clear();

            LatLng firstPoint = null;
            // The bounds start inverted (south-west at the maximum, north-east at the minimum), so
            // the first accepted point sets all four edges and each later point can only widen
            // them.
            double swLat = 90.0D, neLng = -180.0D, neLat = -90.0D, swLng = 180.0D;
            BigDecimal zero = new BigDecimal(0).setScale(2),
                    milionBD = new BigDecimal(1000000);

            for (DataRow comment : mComments) {
                try {
                    String lon = comment.getValue(R.string.K_LON);
                    String lat = comment.getValue(R.string.K_LAT);

                    BigDecimal bigLng = new BigDecimal(lon).multiply(milionBD);
                    BigDecimal bigLat = new BigDecimal(lat).multiply(milionBD);
                    // Multiplying by a million and truncating with intValue keeps six decimals:
                    // latitude "45.1234567" gives 45123456.7, which truncates to 45123456 and
                    // divides to 45.123456.
                    final LatLng point = new LatLng(bigLat.intValue() / 1E6, bigLng.intValue() / 1E6);

                    // Skip comments located exactly at 0,0
                    if (!bigLng.setScale(2).equals(zero) || !bigLat.setScale(2).equals(zero)) {
                        if (point.latitude > neLat) {
                            neLat = point.latitude;
                        }
                        if (point.latitude < swLat) {
                            swLat = point.latitude;
                        }
                        if (point.longitude > neLng) {
                            neLng = point.longitude;
                        }
                        if (point.longitude < swLng) {
                            swLng = point.longitude;
                        }
                    } else
                        continue;

                    // firstPoint only records that at least one point was accepted; the camera
                    // moves only in that case.
                    if (firstPoint == null) {
                        firstPoint = point;
                    }

                    // The view is inflated without a parent and never attached; it is only drawn
                    // into a bitmap once the avatar has loaded.
                    final View markerView = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker, null);

                    TextView tv = markerView.findViewById(R.id.marker_bg);
                    int inactiveTabBgColor = ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR);
                    tv.setTextColor(inactiveTabBgColor);

                    final ImageView ivAvatar = markerView.findViewById(R.id.avatar);
                    final String profileImage = comment.getValue(R.string.K_PROFILE_IMAGE);

                    // A cached icon gives a marker at once. Otherwise the Glide load below adds
                    // the marker later, from setResource.
                    if (mMarkersIcons.containsKey(profileImage)) {
                        BitmapDescriptor myIcon = mMarkersIcons.get(profileImage);

                        addMarker(point, comment, myIcon);

                    } else {

                        // The load is asynchronous, so these markers can appear after the loop has
                        // ended and after the camera animation has started.
                        Glide.with(FanWallMapFragment.this).load(profileImage).asBitmap().centerCrop()
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new BitmapImageViewTarget(ivAvatar) {
                                    @Override
                                    protected void setResource(Bitmap bitmap) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                        circularBitmapDrawable.setCircular(true);
                                        ivAvatar.setImageDrawable(circularBitmapDrawable);
                                        // Every comment has its own freshly inflated markerView,
                                        // so each Glide result renders only that comment's avatar.
                                        setMarkerFromView(markerView, point, comment, profileImage);
                                    }
                                });
                    }
                } catch (Exception e) {
                    L.e(TAG, "", e);
                }
            }

            if (firstPoint != null) {
                LatLng sw = new LatLng(swLat, swLng);
                LatLng ne = new LatLng(neLat, neLng);
                LatLngBounds bounds = new LatLngBounds(sw, ne);
                // The camera fits the box with 100 pixels of padding on each side.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                mMap.animateCamera(cu);
            }

            // The flag is cleared here, even though Glide loads may still be adding markers.
            operationRunning(false);
        }
    };

    public static FanWallMapFragment newInstance(String categoryId, String controller) {
        FanWallMapFragment fragment = new FanWallMapFragment();
        Bundle args = new Bundle();
        // These keys, "mCategoryId" and "controller", are the ones processExtras reads back.
        args.putSerializable("mCategoryId", categoryId);
        args.putSerializable("controller", controller);
        fragment.setArguments(args);
        return fragment;
    }

    public FanWallMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are kept for processExtras, which runs later in onCreateView.
        mArgs = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fanwall_map, container, false);
        processExtras();
        // This is set before onMapReady can call getComments, so every request from this fragment
        // uses -1.
        mSortingType = -1;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map is requested only when none is held; onMapReady then stores it and starts the
        // load, so no request runs before mMap exists.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onDestroy() {
        // Both posted runnables are switched off through their enabled flag as the fragment is
        // destroyed.
        commentsReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataReady(Object data) {
        CommentsModel model = (CommentsModel)data;
        // An empty list leaves the map as getComments cleared it and only frees the running flag.
        if (!model.getData().isEmpty()) {
            // setData must come before the post, because execute reads the model through data.
            commentsReady.setData(data);
            mHandler.post(commentsReady);
        } else {
            operationRunning(false);
        }
    }
    
    /**
     * The tagged callback variants do nothing; this fragment only uses the untagged ones.
     */
    @Override
    public void onDataReady(Object data, String tag) {}
    
    @Override
    public void onDataReady(Object data, String tag, Object extra) {}

    @Override
    public void onDataError(Exception ex) {
        // A "Zero Records" error is handled as an empty result: no toast is shown and only the
        // flag is cleared.
        if ("Zero Records".equals(ex.getMessage())) {
            operationRunning(false);
        } else {
            mHandler.post(error);
        }
    }

    @Override
    public void onDataError(Exception ex, String tag) {}
    
    @Override
    public void onDataError(Exception ex, String tag, Object extras) {}

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // update data
        getComments(false);

    }

    private void processExtras() {
        if (mArgs != null) {
            mCategoryId = mArgs.getString("mCategoryId");
        }

        // A missing category becomes "0", which getComments then replaces with the app id.
        if (mCategoryId == null) {
            mCategoryId = "0";
        }
        if (mArgs != null) {
            // If the key is absent, the controller defaults to "FanWallViewController"; if there
            // are no arguments, mController stays null.
            mController = mArgs.getString("controller", "FanWallViewController");
        }
    }

    private void setupMap() {
        // This adapter reads mMarkersMap only when a window opens, so markers added after it is
        // installed still get popups.
        GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                DataRow comment = mMarkersMap.get(marker);
                // When a window is already showing, or the marker has no comment, the stored popup
                // is returned; that is null if no popup was ever built.
                if(marker.isInfoWindowShown() || comment == null) return mInfoWindows.get(marker);
                // A new BalloonOverlayView is built and stored for each opening that is not
                // short-circuited above.
                BalloonOverlayView popup = new BalloonOverlayView(getActivity(), 0);
                popup.setData(marker, comment);
                mInfoWindows.put(marker, popup);
                return popup;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes the map use its default window frame and ask
                // getInfoContents for the content.
                return null;
            }
        };
        mMap.setInfoWindowAdapter(adapter);
        mMap.setOnInfoWindowClickListener(this::openComment);
    }

    private void openComment(Marker marker) {

        DataRow comment = mMarkersMap.get(marker);
        // A marker with no comment entry is ignored.
        if (comment == null) return;
        Intent i = new Intent(getActivity(), CommentsRepliesActivity.class);
        i.putExtra("commentId", comment.getValue(R.string.K_GUID));
        i.putExtra("itemId", comment.getValue(R.string.K_ITEM_ID));
        i.putExtra("parentComment", comment);
        i.putExtra("comment_type", "fanwall");
        i.putExtra("controller", mController);
        startActivity(i);
    }

    private void getComments(boolean refresh) {
        if (mOperationRunning) return;

        operationRunning(true);

        // All old markers are removed before the new request; their lookup maps are emptied later,
        // in commentsReady.
        mMap.clear();

        String appId = mConfMan.getAppId();
        // An empty or "0" category is replaced with the app id, so the default "0" from
        // processExtras requests the app's own wall.
        String categoryId = TextUtils.isEmpty(mCategoryId) || mCategoryId.equals("0") ? appId : mCategoryId;
        String url = mConfMan.getCommentsUrl("fanwall", categoryId, "0", mSortingType);
        if (refresh) {
            DataAccess.newInstance().getFreshData(url, AppSections.FAN_WALL, this, null);
        } else {
            DataAccess.newInstance().getData(url, AppSections.FAN_WALL, this);
        }
    }

    private void operationRunning(boolean running) {
        mOperationRunning = running;
    }

    /** Create marker from view */
    private void setMarkerFromView(View view, LatLng point, DataRow comment, String profileImage) {
        try {
            // The inflated marker layout, now holding the loaded avatar, is drawn into a bitmap.
            // Any exception is dropped, which leaves that comment without a marker.
            Bitmap b = createBitmapFromView(view.getContext(), view);
            BitmapDescriptor myIcon = BitmapDescriptorFactory.fromBitmap(b);
            // The icon is cached under the image URL, so later comments with the same avatar skip
            // Glide.
            mMarkersIcons.put(profileImage, myIcon);
            addMarker(point, comment, myIcon);
        } catch (Exception ignore) {}
    }

    /** Adds marker to map */
    private void addMarker(LatLng point, DataRow comment, BitmapDescriptor myIcon) {
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(point)
                .draggable(false)
                .title(comment.getValue(R.string.K_NICKNAME))
                .snippet(comment.getValue(R.string.K_BODY))
                .icon(myIcon));

        mMarkersMap.put(marker, comment);

        // The info window adapter is installed when the marker for the last comment in mComments
        // is placed.
        if (mComments.indexOf(comment) == mComments.size() - 1) {
            setupMap();
        }
    }

    /** Creates Bitmap from View */
    private static Bitmap createBitmapFromView(Context context, View view) {
        // The context is cast to Activity; the marker view was inflated from getActivity(), so its
        // context is the activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Raw pixel counts passed as measure specs carry the UNSPECIFIED mode, so the view
        // measures to its content size, and the bitmap takes that measured size.
        view.measure(width, height);
        view.layout(0, 0, width, height);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        view.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public void catchUpMediaPlayer(Boolean isComments) {
        // The media player is looked up inside the activity's root_view; if the view, the player
        // or margin parameters are missing, the method returns without changes.
        ViewGroup rootView = getActivity().findViewById(android.R.id.content)
            .findViewById(R.id.root_view);

        if (rootView == null) {
            return;
        }

        MediaPlayerLayout playerLayout = rootView.findViewById(R.id.media_player);
        if (playerLayout == null) {
            return;
        }

        ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
        // FanWallActivity passes false when it selects this tab, so here the player's bottom
        // margin becomes Utils.pix(0); true would make it Utils.pix(50).
        marginParams.setMargins(0, 0,0, isComments ? Utils.pix(50) : Utils.pix(0));
    }
}
