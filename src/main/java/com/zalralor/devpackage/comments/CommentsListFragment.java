/*
 * Shows a paged list of comments for one item (or, in profile mode, the signed-in user's own
 * comments), with a bottom bar for posting a text or photo comment and, in profile mode, check
 * boxes for deleting comments in bulk. onCreate and onCreateView read the arguments and build the
 * RecyclerView and adapter, and onActivityCreated adds the post bar or the delete icon before
 * requesting the first page. DataAccess replies through onDataReady or onDataError, which post the
 * commentsReady or error runnable to the main-thread handler. Those runnables merge rows into the
 * shared comments list and rebind the adapter. Scrolling to the end raises currPage and requests
 * the next page, and failures roll it back. onCreateView has to run before the first load, because
 * the load uses the progress view and adapter it creates.
 */
package com.zalralor.devpackage.comments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.devpackage.user.UserProfileModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.RequestLocation;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.FontIcon;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Gets comment pages through the OnDataReadyListener callbacks, reloads itself through
 * OnUserActionCommentPost once a post succeeds, and moves the media player through
 * CatchMediaPlayer so the post bar does not cover it.
 */
public class CommentsListFragment extends StatedFragment implements OnDataReadyListener, OnUserActionCommentPost,
        CatchMediaPlayer {

    /**
     * Keys used only for saved instance state. They are written in onSaveInstanceState and read
     * back in onActivityCreated.
     */
    private static final String BUNDLE_CAPTURED_IMAGE_URI = "BUNDLE_CAPTURED_IMAGE_URI";
    private static final String BUNDLE_COMMENT_TEXT = "BUNDLE_COMMENT_TEXT";
    private static final String BUNDLE_KEY = "BUNDLE_KEY";
    private static final String BUNDLE_SELECTED_COMMENTS_TO_DELETE = "BUNDLE_SELECTED_COMMENTS_TO_DELETE";
    private static final String BUNDLE_UPLOAD_PICTURE_URI = "BUNDLE_UPLOAD_PICTURE_URI";
    /**
     * Argument keys set by newInstance. The same keys are used as extras when a row opens
     * CommentsRepliesActivity.
     */
    public static final String COMMENTS_OWNER_ID_KEY = "itemId";
    public static final String COMMENT_TYPE_KEY = "comment_type";
    public static final String PARENT_COMMENT_ID_KEY = "commentId";
    public static final String PARENT_COMMENT_KEY = "parentComment";
    public static final String PROFILE_COMMENTS = "profileComments";

    public static final String TAG = CommentsListFragment.class.getSimpleName();
    /**
     * The MediaStore entry created just before the camera starts. The camera writes the photo
     * here, so on RESULT_OK this URI becomes the attachment.
     */
    private Uri capturedImageURI;
    private String controller;
    private View deleteButton;
    /**
     * This user's device id, or "0" when it is not known. getItemViewType compares each row's
     * K_DEVICE_ID with it to decide which rows use the right-aligned layout.
     */
    private String deviceId;
    private TextView emptyView;
    protected Bundle extras;
    protected boolean initialized;
    private String itemId;
    private LinearLayoutManager layoutManager;
    private CommentsAdapter listAdapter;
    /**
     * Set only when the load error message is "Zero Records". It turns off the error toast and
     * lets the profile-mode empty view appear.
     */
    private boolean noResults;
    private String parentCommentId;
    private EditText postCommentET;
    private boolean profileComments;
    /**
     * Spinner inside the footer_progress view. It is assigned even in profile mode, where that
     * footer is never added to the adapter.
     */
    private View progress;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    protected String serviceUrl;
    private View typeCommentView;
    private ViewPager commentsViewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Non-null means a picture is attached. postComment then sends a multipart upload instead of a
     * plain form post.
     */
    private Uri uploadPictureUri;
    protected final ConfigManager confMan = ConfigManager.get();
    protected final PreferenceManager prefMan = PreferenceManager.get();
    /**
     * One-based page index that buildGetCommentsUrl reads when each request is built.
     */
    protected int currPage = 1;
    protected String commentType = "";
    protected Handler handler = new Handler();

    /**
     * Total count reported by the server. It is compared with the adapter size to decide whether
     * more pages can be loaded.
     */
    private int rowsCount = 0;
    private int pageCount = 0;
    /**
     * The one list shared with the adapter, since setItems keeps this reference. Changes made here
     * show up after the next notify.
     */
    private List<DataRow> comments = new ArrayList<>();
    /**
     * Blocks a second load-more while one is in flight. It is cleared when the data or error
     * runnable runs.
     */
    private boolean isLoadingMore = false;
    /**
     * Ids of the comments checked in profile mode. The set survives recreation through instance
     * state and is emptied once the delete task has sent its requests.
     */
    private HashSet<String> commentsToDelete = new HashSet<>();

    /**
     * Puts every parameter into the arguments bundle. onCreate and onCreateView read them back
     * with typed getters, under the same keys the replies intent uses.
     */
    public static CommentsListFragment newInstance(String comment_type, String controller, String itemId,
            String commentId, boolean profileComments) {
        CommentsListFragment fragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE_COMMENTS, profileComments);
        args.putSerializable(COMMENT_TYPE_KEY, comment_type);
        args.putSerializable("controller", controller);
        args.putSerializable(COMMENTS_OWNER_ID_KEY, itemId);
        args.putSerializable(PARENT_COMMENT_ID_KEY, commentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores saved state, then adds either the post bar (normal mode, only when the comment
     * feature is enabled) or the toolbar delete icon (profile mode, only inside CommentsActivity).
     * It ends with a non-refresh load of the current page.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            extras = savedInstanceState.getBundle(BUNDLE_KEY);
            Serializable savedList = savedInstanceState.getSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE);
            // Unchecked cast of the saved selection. The empty set made at field initialisation
            // stays in place when nothing was saved.
            commentsToDelete = savedList != null ? (HashSet<String>) savedList : commentsToDelete;
            if (extras != null) {
                profileComments = extras.getBoolean(PROFILE_COMMENTS, false);
                itemId = extras.getString(COMMENTS_OWNER_ID_KEY, "0");
                commentType = extras.getString(COMMENT_TYPE_KEY, "");
            }
            String uriStr = savedInstanceState.getString(BUNDLE_CAPTURED_IMAGE_URI, "");
            // An empty string means the URI was null when saved, so it stays unset.
            if (!uriStr.equals("")) capturedImageURI = Uri.parse(uriStr);
            uriStr = savedInstanceState.getString(BUNDLE_UPLOAD_PICTURE_URI, "");
            if (!uriStr.equals("")) uploadPictureUri = Uri.parse(uriStr);
        }
        if (!profileComments) {
            if (confMan.isCommentFeatureEnabled()) {
                createTypeCommentView();
                // The text is restored only after the bar exists, since
                // restoreTypeCommentViewState writes into typeCommentView. If the saved state
                // includes a picture, it is reattached as well.
                if (savedInstanceState != null && typeCommentView != null) restoreTypeCommentViewState(savedInstanceState.getString(BUNDLE_COMMENT_TEXT, ""));
            }
        } else {
            if (getActivity() instanceof CommentsActivity) {
                CommentsActivity commentsActivity = (CommentsActivity) getActivity();
                deleteButton = commentsActivity.addFontIconToToolBar(R.string.ic_delete_comments);
                // Hidden until at least one comment is checked. A restored non-empty selection
                // shows it straight away.
                deleteButton.setVisibility(commentsToDelete.isEmpty() ? View.GONE : View.VISIBLE);
                deleteButton.setOnClickListener(deleteCommentsClickListener);
            }
        }
        // Uses getData rather than getFreshData, so currPage is left unchanged on this first
        // request.
        getComments(false, false);
    }

    /**
     * URIs are stored as strings only when non-null, which fits the empty-string check in
     * onActivityCreated. The draft text is saved only when the post bar exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(BUNDLE_KEY, extras);
        outState.putSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE, commentsToDelete);
        if (capturedImageURI != null) {
            outState.putString(BUNDLE_CAPTURED_IMAGE_URI, capturedImageURI.toString());
        }
        if (uploadPictureUri != null) {
            outState.putString(BUNDLE_UPLOAD_PICTURE_URI, uploadPictureUri.toString());
        }
        if (typeCommentView != null) {
            EditText commentTxt = (EditText) typeCommentView.findViewById(R.id.comment_text);
            outState.putString(BUNDLE_COMMENT_TEXT, commentTxt.getText().toString());
        }
    }

    /**
     * Calls setEnabled(false) on both posted runnables before teardown, because their bodies use
     * this fragment's views. The post bar and the pager listener belong to the activity's views,
     * so they are removed here by hand or they would outlive the fragment.
     */
    @Override
    public void onDestroyView() {
        commentsReady.setEnabled(false);
        error.setEnabled(false);
        if (typeCommentView != null && typeCommentView.getParent() instanceof ViewGroup) ((ViewGroup) typeCommentView.getParent()).removeView(typeCommentView);
        if (commentsViewPager != null && pageChangeListener != null) commentsViewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroyView();
    }

    /**
     * Needs the post bar to exist, because postCommentET is assigned only in
     * createTypeCommentView.
     */
    public void showKeyboard() {
        postCommentET.requestFocus();
        ViewBuilder.showSoftKeyboard(postCommentET);
    }

    /**
     * Code 117 is the camera, where the photo was already written to capturedImageURI and the
     * result intent is not used. Code 118 is the gallery, where the picked URI comes from the
     * intent. In both cases, success attaches the picture to the post bar.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 117: camera capture, 118: gallery pick
        if (requestCode == 117) {
            if (resultCode == Activity.RESULT_OK) {
                if (capturedImageURI != null) {
                    uploadPictureUri = capturedImageURI;
                    addPicture();
                }
            }
        } else if (requestCode == 118) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    uploadPictureUri = data.getData();
                    addPicture();
                }
            }
        }
    }

    /**
     * Reads the cached device id from the "userId" preference. If none is cached and the user is
     * logged in, it fetches the account to learn it; setupRecyclerView also starts that fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getArguments();
        controller = extras.getString("controller");
        deviceId = prefMan.getString("userId", "0");
        if (deviceId.equals("0") && Utils.isLoggedIn()) {
            fetchShortDeviceId();
        }
    }

    /**
     * Reads the arguments again every time the view is created, because onCreate runs only once
     * per instance. parentCommentId defaults to "0" when absent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileComments = extras.getBoolean(PROFILE_COMMENTS, false);
        itemId = extras.getString(COMMENTS_OWNER_ID_KEY, "0");
        commentType = extras.getString(COMMENT_TYPE_KEY, "");
        parentCommentId = extras.getString(PARENT_COMMENT_ID_KEY, "0");
        final View rootView = inflater.inflate(R.layout.comments_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 with fresh data and shows the swipe spinner
                // instead of the footer.
                getComments(true, true);
            }
        });
        // Sets listAdapter and progress, which getComments and the data runnables use later.
        setupRecyclerView(recyclerView);
        rootView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupEmptyView(rootView);
        return rootView;
    }

    /**
     * Needs typeCommentView. It swaps the camera icon for a centre-cropped thumbnail of
     * uploadPictureUri.
     */
    public void addPicture() {
        View photoIconLayout = typeCommentView.findViewById(R.id.photo_icon_layout);
        View photoAttachedLayout = typeCommentView.findViewById(R.id.photo_attached_layout);
        photoIconLayout.setVisibility(View.GONE);
        photoAttachedLayout.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(uploadPictureUri).centerCrop().crossFade().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) photoAttachedLayout.findViewById(R.id.photo_attached));
    }

    /**
     * Called after a successful post. It reuses removePhotoListener to reset the photo layouts,
     * then clears the text.
     */
    public void clearCommentValues() {
        if (uploadPictureUri != null) {
            View photoAttachedLayout = typeCommentView.findViewById(R.id.photo_attached_layout);
            removePhotoListener.onClick(photoAttachedLayout);
            uploadPictureUri = null;
        }
        EditText commentTxt = (EditText) typeCommentView.findViewById(R.id.comment_text);
        commentTxt.setText("");
    }

    /**
     * Puts back the thumbnail first when a picture URI was restored, then the draft text.
     */
    public void restoreTypeCommentViewState(final String commentText) {
        if (uploadPictureUri != null) addPicture();
        EditText commentTxt = (EditText) typeCommentView.findViewById(R.id.comment_text);
        commentTxt.setText(commentText);
    }

    /**
     * Hides the empty view and shows the chosen spinner. A refresh resets currPage to 1 and uses
     * getFreshData; otherwise getData is called for the current page. The URL is built when this
     * method is called, so onLoadMore must raise currPage first. Results arrive in
     * onDataReady(Object) or onDataError(Exception).
     */
    public void getComments(final boolean refresh, final boolean pullToRefresh) {
        showProgress(pullToRefresh);
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (refresh) {
            currPage = 1;
            DataAccess.newInstance().getFreshData(buildGetCommentsUrl(), "Comments", this, null);
        } else {
            DataAccess.newInstance().getData(buildGetCommentsUrl(), "Comments", this);
        }
    }

    @Override
    public void onDataReady(final Object data) {
        // commentsReady is one shared runnable whose data is overwritten here. If two replies
        // arrive before it runs, both runs see the later reply. Posting moves the work onto the
        // thread whose looper the handler was built with.
        commentsReady.setData(data);
        handler.post(commentsReady);
    }

    @Override
    public void onDataReady(final Object data, final String sectionName) {
    }

    @Override
    public void onDataReady(final Object data, final String sectionName, final Object params) {
    }

    @Override
    public void onDataError(final Exception exception, final String sectionName) {
    }

    @Override
    public void onDataError(final Exception exception, final String sectionName, final Object params) {
    }

    @Override
    public void onDataError(final Exception exception) {
        // On "Zero Records" the list is emptied so the rebind in error shows no rows. Every error,
        // including that one, posts the error runnable.
        if ("Zero Records".equals(exception.getMessage())) {
            noResults = true;
            comments.clear();
        }
        handler.post(error);
    }

    /**
     * Merges a reply into comments. Pages hold 42 rows, so pageCount = rowsCount / 42, raised to 1
     * when there are some rows but fewer than 42. For example, 30 rows gives 0, then 1; 100 rows
     * gives 2; 0 rows stays 0.
     */
    final DataReadyRunnable commentsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            CommentsModel commentsModel = (CommentsModel) data;
            rowsCount = commentsModel.getTotal();
            pageCount = rowsCount / 42;
            if (pageCount == 0 && rowsCount != 0) pageCount++;
            // The list is cleared only for page 1 with a non-empty result. An empty first page
            // leaves the earlier rows in place.
            if (currPage == 1 && commentsModel.getData() != null && !commentsModel.getData().isEmpty()) {
                comments.clear();
            }
            if (commentsModel.getData() != null) for (DataRow commentDataRow : commentsModel.getData()) {
                // Skips rows already in the list according to DataRow.equals, so an overlapping or
                // repeated page does not add duplicates.
                if (!comments.contains(commentDataRow)) comments.add(commentDataRow);
            }
            hideProgress();
            isLoadingMore = false;
            listAdapter.setItems(comments, commentType);
            // The footer spinner shows only when there is more than one page, currPage has gone
            // past pageCount, fewer than 1000 items are bound, and rowsCount is non-zero. With 100
            // rows (pageCount 2), currPage 3 and 60 items it shows; at currPage 1 or 2 it is
            // hidden.
            boolean hideFooter = !(pageCount > 1 && currPage > pageCount && listAdapter.getItemCount() < 1000 && rowsCount != 0);
            progress.setVisibility(hideFooter ? View.GONE : View.VISIBLE);
            initialized = true;
            // Detail activities get the total count, and the replies activity also gets the parent
            // comment that came with the page.
            if (getActivity() != null && getActivity() instanceof BaseDetailActivity) {
                ((BaseDetailActivity) getActivity()).updateCommentsCount(rowsCount);
                if (getActivity() instanceof CommentsRepliesActivity) {
                    ((CommentsRepliesActivity) getActivity()).initUI(commentsModel.getParentComment());
                }
            }
            // Only profile mode switches the empty view here, based on whether any rows were
            // merged.
            if (profileComments) {
                if (comments.size() == 0) emptyView.setVisibility(View.VISIBLE);
                else emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Checks the network first. Then it asks for confirmation, and only Yes starts the delete
     * task. No does nothing and keeps the selection.
     */
    private View.OnClickListener deleteCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                return;
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_comments_msg).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeleteCommentAsyncTask task = new DeleteCommentAsyncTask();
                    task.execute();
                }
            });
            alertDialogBuilder.create().show();
        }
    };

    /**
     * Shows a modal dialog, sends one GET per selected id in the background, then hides the delete
     * icon and reloads page 1 with the swipe spinner.
     */
    private class DeleteCommentAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            Iterator<String> iterator = commentsToDelete.iterator();
            while (iterator.hasNext()) {
                String deleteCommentsUrl = ConfigManager.get().getCommentsDeleteUrl(iterator.next());
                // The response is not checked, and every id is removed from the set after the loop
                // whatever the server replied.
                HttpClient.get().makeHttpGetRequestGetString(deleteCommentsUrl);
            }
            commentsToDelete.clear();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            deleteButton.setVisibility(View.GONE);
            getComments(true, true);
        }
    }

    /**
     * After a failed load-more, scrolls back to seven rows before the end so the bottom trigger
     * can fire again; for example, 20 rows scrolls to 13 and 5 rows to 0. It shows the error toast
     * unless there were zero results, and lowers currPage so the next attempt asks for the same
     * page.
     */
    public void showErrorLoadingData(final boolean pullToRefresh) {
        if (initialized && isLoadingMore) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(comments.size() - 7 > 0 ? comments.size() - 7 : 0);
                }
            });
        }
        if (!noResults) MoroToast.makeText(getString(R.string.error_try_again), Toast.LENGTH_SHORT);
        if (isLoadingMore && currPage > 1) currPage--;
        isLoadingMore = false;
    }

    /**
     * Reloads page 1 with fresh data, showing the footer spinner rather than the swipe one.
     */
    @Override
    public void onCommentPostedSuccessfully(final String body) {
        getComments(true, false);
    }

    /**
     * Raises the page before requesting, because getComments builds its URL from currPage.
     */
    protected void onLoadMore() {
        currPage++;
        getComments(false, false);
    }

    /**
     * Profile mode pages through the user's own comments. Otherwise the URL depends on type, item,
     * parent comment and page. The result is also kept in serviceUrl.
     */
    protected String buildGetCommentsUrl() {
        if (profileComments) {
            serviceUrl = confMan.getMyCommentsUrl(currPage);
        } else {
            serviceUrl = confMan.getCommentsUrl(commentType, itemId, parentCommentId, currPage);
        }
        return serviceUrl;
    }

    /**
     * Posts go to the item and parent comment passed in the arguments, with no page number.
     */
    protected String buildPostCommentUrl() {
        return confMan.getCommentsPostUrl(commentType, itemId, parentCommentId);
    }

    private void setupEmptyView(final View rootView) {
        emptyView = (TextView) rootView.findViewById(R.id.text_empty);
        emptyView.setText(getString(R.string.no_comments_msg));
        emptyView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    }

    /**
     * Pull-to-refresh uses the swipe spinner and hides the footer spinner so only one shows.
     */
    private void showProgress(final boolean pullToRefresh) {
        if (pullToRefresh) {
            refreshLayout.setRefreshing(true);
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both spinners, because the caller does not say which one was shown.
     */
    private void hideProgress() {
        refreshLayout.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    /**
     * Positions run headers first, then comment rows, then footers. Only comment rows are bound
     * with data; header and footer views are built in advance and shown as they are.
     */
    public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
         */
        public static final int TYPE_HEADER = 10001, TYPE_FOOTER = 10002, TYPE_ITEM = 10003, TYPE_ITEM_RIGHT = 10004, TYPE_PROFILE = 10005;

        private final LayoutInflater inflater;
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();
        /**
         * onCreateViewHolder always uses index 0 of each list, so only a single header and a
         * single footer can be shown.
         */
        List<View> headers = new ArrayList<>(), footers = new ArrayList<>();

        private String mStyle = "BubbleStyle";
        private List<DataRow> mValues = new ArrayList<>();
        private String commentType;

        /**
         * Keeps the caller's list by reference instead of copying it, and rebinds everything.
         * commentType also decides how a row click picks the replies type.
         */
        public void setItems(final List<DataRow> comments, final String commentType) {
            this.commentType = commentType;
            mValues = comments;
            notifyDataSetChanged();
        }

        /**
         * Resolves the theme's selectableItemBackground once, so comment rows get the touch
         * feedback background.
         */
        public CommentsAdapter(final Context context, final String style) {
            inflater = LayoutInflater.from(context);
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mStyle = style;
        }

        /**
         * Header and footer holders wrap the prebuilt views. Profile rows use my_comment_item with
         * no background resource. Right-aligned and default rows get the selectable background.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view;
            switch (viewType) {
                case TYPE_HEADER: {
                    return new HeaderFooterViewHolder(headers.get(0));
                }
                case TYPE_FOOTER: {
                    return new HeaderFooterViewHolder(footers.get(0));
                }
                case TYPE_ITEM_RIGHT: {
                    view = inflater.inflate(R.layout.comment_item_right, parent, false);
                    view.setBackgroundResource(mBackground);
                    return new CommentViewHolder(view);
                }
                case TYPE_PROFILE: {
                    view = inflater.inflate(R.layout.my_comment_item, parent, false);
                    return new CommentViewHolder(view);
                }
                default: {
                    view = inflater.inflate(R.layout.comment_item, parent, false);
                    view.setBackgroundResource(mBackground);
                    return new CommentViewHolder(view);
                }
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (position < headers.size()) {
                View view = headers.get(position);
            } else if (position >= headers.size() + mValues.size()) {
                View view = footers.get(position - mValues.size() - headers.size());
            } else {
                final CommentViewHolder mHolder = (CommentViewHolder) holder;
                ViewBuilder.listViewRow(mHolder.mView, position);
                final DataRow commentDataRow = mValues.get(position - headers.size());
                String commentBody = commentDataRow.getValue(R.string.K_BODY);
                mHolder.mCommentTV.setText(commentBody);
                mHolder.mCommentTV.setVisibility(TextUtils.isEmpty(commentBody) ? View.GONE : View.VISIBLE);
                String nickname = commentDataRow.getValue(R.string.K_NICKNAME);
                // The details line starts as "nickname elapsed-time". The nickname is later made
                // bold over its own length.
                String commentDetailsString = nickname + " " + DateUtil.getTimeElapsed(commentDataRow.getValue(R.string.K_CREATED));
                int commentsNum = commentDataRow.getInt(R.string.K_REPLIES);
                CharSequence commentsNumStr = "";
                int commentsNumLength = 0;
                // Cleared first because holders are recycled, and a row with no replies must not
                // keep the previous count.
                if (mHolder.mCommentCountTV != null) mHolder.mCommentCountTV.setText("");
                if (commentsNum > 0) {
                    // For 3 replies this builds two spaces, "3", a space and the comment icon
                    // glyph.
                    commentsNumStr = "  " + commentsNum + " " + getString(R.string.ic_content_comment);
                    // Layouts with no count view add the suffix to the details line and record its
                    // length for styling. Layouts that have one show it there in the icon
                    // typeface.
                    if (mHolder.mCommentCountTV == null) {
                        commentDetailsString += commentsNumStr;
                        commentsNumLength = commentsNumStr.length();
                    } else {
                        mHolder.mCommentCountTV.setText(commentsNumStr);
                        mHolder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
                        mHolder.mCommentCountTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                    }
                }
                SpannableStringBuilder sb = new SpannableStringBuilder(commentDetailsString);
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (commentsNumLength > 0) {
                    // The icon typeface covers the last two characters. The bold span runs from
                    // the start of the suffix to one before the end. With the suffix "  3 " plus
                    // one glyph (length 5), bold covers "  3 " and the icon font covers the space
                    // and the glyph.
                    sb.setSpan(new CustomTypefaceSpan(FontIcon.iconTypeface), sb.length() - 2, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length() - commentsNumLength, sb.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                mHolder.mCommentDetailsTV.setText(sb);
                mHolder.mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                // The avatar is loaded as a bitmap so setResource can wrap it in a circular
                // RoundedBitmapDrawable before showing it.
                Glide.with(getActivity()).load(commentDataRow.getValue(R.string.K_PROFILE_IMAGE)).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(mHolder.mAvatarIV) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mHolder.mAvatarIV.setImageDrawable(circularBitmapDrawable);
                    }
                });
                // The attachment view shows only when the row yields a non-empty list image URL,
                // and is hidden otherwise so recycled holders do not show an old image.
                String imageUrl = UrlUtils.getListImageUrl(commentDataRow);
                if (!TextUtils.isEmpty(imageUrl)) {
                    mHolder.mAttachmentIV.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(imageUrl).centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(mHolder.mAttachmentIV);
                } else {
                    mHolder.mAttachmentIV.setVisibility(View.GONE);
                }
                mHolder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
                // Opens the replies screen for this row. When the adapter has no comment type, as
                // in profile mode, the row's own type is used. In profile mode the item id also
                // comes from the row, not the fragment.
                mHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final Context context = view.getContext();
                        Intent intent = new Intent(context, CommentsRepliesActivity.class);
                        String rowCommentType = commentType;
                        if (Utils.isEmpty(rowCommentType)) {
                            rowCommentType = commentDataRow.getValue(R.string.K_COMMENT_TYPE);
                        }
                        L.d("CommentsListFragment", "id=" + commentDataRow.getValue(R.string.K_ID) + " commentType=" + rowCommentType
                                + " itemId=" + itemId);
                        intent.putExtra(COMMENT_TYPE_KEY, rowCommentType);
                        intent.putExtra(PARENT_COMMENT_KEY, commentDataRow);
                        intent.putExtra(PARENT_COMMENT_ID_KEY, commentDataRow.getValue(R.string.K_ID));
                        intent.putExtra(COMMENTS_OWNER_ID_KEY, profileComments ? commentDataRow.getValue(R.string.K_ITEM_ID) : itemId);
                        intent.putExtra("controller", controller);
                        startActivity(intent);
                    }
                });

                // Non-profile rows tint the comment background, which must be a GradientDrawable
                // for this cast. Profile rows instead style and wire the delete check box.
                if (getItemViewType(position) != TYPE_PROFILE) {
                    GradientDrawable bubbleShape = (GradientDrawable) mHolder.mCommentTV.getBackground();
                    bubbleShape.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
                    mHolder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
                } else {
                    ViewBuilder.checkBox(mHolder.mCheckBox);
                    final String commentId = commentDataRow.getValue(R.string.K_ID);
                    // The listener is removed before setChecked, so restoring a recycled holder's
                    // state does not add or remove ids for the row it showed before.
                    mHolder.mCheckBox.setOnCheckedChangeListener(null);
                    if (commentsToDelete.contains(commentId)) mHolder.mCheckBox.setChecked(true);
                    else mHolder.mCheckBox.setChecked(false);
                    mHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                commentsToDelete.add(commentId);
                                // The delete icon changes visibility only when the selection goes
                                // from empty to one, or from one to empty.
                                if (commentsToDelete.size() == 1) {
                                    deleteButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                commentsToDelete.remove(commentId);
                                if (commentsToDelete.size() == 0) {
                                    deleteButton.setVisibility(View.GONE);
                                }
                            }
                            buttonView.setChecked(isChecked);
                        }
                    });
                    mHolder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
                }
            }
        }

        /**
         * Profile mode uses TYPE_PROFILE for every row, and "BubbleStyle" puts every row on the
         * left. Any other style right-aligns rows whose K_DEVICE_ID equals deviceId, so the layout
         * changes once fetchShortDeviceId sets the id.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return TYPE_HEADER;
            } else if (position >= headers.size() + mValues.size()) {
                return TYPE_FOOTER;
            } else {
                if (profileComments) return TYPE_PROFILE;
                if (mStyle.equals("BubbleStyle")) return TYPE_ITEM;
                String userId = mValues.get(position - headers.size()).getValue(R.string.K_DEVICE_ID);
                final boolean mine = userId != null && userId.equals(deviceId);
                return mine ? TYPE_ITEM_RIGHT : TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // The total includes headers and footers. The scroll listener compares this total,
            // footer included, against rowsCount.
            return mValues == null ? 0 : headers.size() + mValues.size() + footers.size();
        }

        /**
         * Adding the same view twice does nothing. The insert is reported at the new last
         * position, after headers and rows.
         */
        public void addFooter(View footer) {
            if (!footers.contains(footer)) {
                footers.add(footer);
                notifyItemInserted(headers.size() + mValues.size() + footers.size() - 1);
            }
        }

        /**
         * Holds a header or footer view built outside the adapter. It is never rebound.
         */
        public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
            View base;

            public HeaderFooterViewHolder(View itemView) {
                super(itemView);
                base = itemView;
            }
        }

        /**
         * Looks up every child view. A view missing from a layout stays null, which is why the
         * count view is checked for null when binding. The comment text is capped at 75% of the
         * screen width, for example 810 px on a 1080 px screen.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder {
            public final TextView mCommentTV;
            public final ImageView mAvatarIV;
            public final ImageView mAttachmentIV;
            public final TextView mCommentDetailsTV;
            public final View mView;
            public final CheckBox mCheckBox;
            public final TextView mCommentCountTV;

            public CommentViewHolder(View view) {
                super(view);
                mView = view;
                mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_delete);
                mAvatarIV = (ImageView) view.findViewById(R.id.avatar_iv);
                mAttachmentIV = (ImageView) view.findViewById(R.id.attachment_iv);
                mCommentTV = (TextView) view.findViewById(R.id.comment_tv);
                mCommentDetailsTV = (TextView) view.findViewById(R.id.comment_details_tv);
                mCommentCountTV = (TextView) view.findViewById(R.id.comment_count_tv);
                int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
                mCommentTV.setMaxWidth((int) (screenWidth * 0.75d));
                mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mCommentTV.getText();
            }
        }

    }

    /**
     * Starts another account fetch for the device id. Profile mode gets dividers and no footer,
     * while other modes get the loading footer. progress is taken from the footer view either way.
     */
    private void setupRecyclerView(final RecyclerView recyclerView) {
        fetchShortDeviceId();
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        String commentViewStyle = confMan.getValue(R.string.K_FANWALL_STYLE);
        listAdapter = new CommentsAdapter(getActivity(), commentViewStyle);
        View footerProgress = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, recyclerView, false);
        if (profileComments) recyclerView.addItemDecoration(ViewBuilder.recyclerDivider());
        else listAdapter.addFooter(footerProgress);
        recyclerView.setAdapter(listAdapter);
        progress = footerProgress.findViewById(R.id.load_more_progress);
        footerProgress.findViewById(R.id.space).setVisibility(View.VISIBLE);
        setupOnScrollListener();
    }

    /**
     * Starts a load-more when the last fully visible position is the adapter's last, the adapter
     * holds fewer items than rowsCount, and no load is running. For example, 42 rows plus the
     * footer is 43, which is below 100, so it loads.
     */
    private void setupOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int firstVisiblePosition, topOffset;

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if ((layoutManager.findLastCompletelyVisibleItemPosition() >= listAdapter.getItemCount() - 1) && (listAdapter.getItemCount() < rowsCount) && !isLoadingMore) {
                    // If the first visible position has not moved past the saved one and the top
                    // child has moved down, the scroll is treated as upward and no load starts.
                    // This needs at least one child on screen.
                    if ((layoutManager.findFirstCompletelyVisibleItemPosition() <= firstVisiblePosition) && (recyclerView.getChildAt(0).getTop() > topOffset)) {
                        L.e("test", "not in the bottom! -> return ");
                        return;
                    }
                    // Saves the reference point that the next trigger is compared against.
                    topOffset = recyclerView.getChildAt(0).getTop();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    isLoadingMore = true;
                    onLoadMore();
                }
            }
        });
    }

    /**
     * Fetches the account fresh and handles the reply on the handler's thread. A logged-in user's
     * device id is cached in "userId" and the list is rebound so alignment updates. Otherwise the
     * id falls back to "0" and the preference is removed.
     */
    private void fetchShortDeviceId() {
        String userProfileUrl = confMan.getUserAccountUrl();
        DataAccess.newInstance().getFreshData(userProfileUrl, AppSections.USER_ACCOUNT, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DataRow userRow = ((UserProfileModel) data).getFirst();
                        if (userRow != null && Utils.isLoggedIn()) {
                            deviceId = userRow.getValue(R.string.K_DEVICE_ID);
                            prefMan.setString("userId", deviceId);
                            if (listAdapter != null && listAdapter.getItemCount() > 0) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            deviceId = "0";
                            prefMan.remove("userId");
                        }
                    }
                });

            }
        });
    }

    /**
     * Adds the post bar to the activity's root_view rather than to this fragment's layout, and
     * returns without creating it when that view is absent. It also moves the media player up,
     * wires the photo and post listeners, and registers a pager listener that shows the bar only
     * on comment pages.
     */
    private void createTypeCommentView() {
        View contentView = getActivity().findViewById(android.R.id.content);
        ViewGroup checkRoot = (ViewGroup) contentView.findViewById(R.id.root_view);
        if (checkRoot == null) return;
        typeCommentView = getActivity().getLayoutInflater().inflate(R.layout.type_comment_layout, null);
        catchUpMediaPlayer(true);
        postCommentET = ((EditText) typeCommentView.findViewById(R.id.comment_text));
        ViewCompat.setBackgroundTintList(postCommentET, ThemeManager.buildColorStateList(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR)));
        // Set the cursor drawable through the private TextView field; skipped where it is not accessible
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(postCommentET, R.drawable.cursor_drawable);
        } catch (Exception ignored) {
        }
        // The bar is pinned to the bottom of root_view with full width. This relies on root_view
        // accepting RelativeLayout parameters.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        checkRoot.addView(typeCommentView, btnParams);
        ViewBuilder.postCommentLayout(typeCommentView, addPhotoListener, removePhotoListener, postCommentListener);
        if (getActivity() instanceof BaseDetailActivity) {
            final ViewPager viewPager = ((BaseDetailActivity) getActivity()).getViewPager();
            if (viewPager != null) {
                ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        PagerAdapter pagerAdapter = viewPager.getAdapter();
                        if (pagerAdapter != null && pagerAdapter instanceof FragmentPagerAdapter) {
                            if (((FragmentPagerAdapter) pagerAdapter).getItem(position) instanceof CommentsListFragment) {
                                typeCommentView.setVisibility(View.VISIBLE);
                            } else {
                                typeCommentView.setVisibility(View.GONE);
                                ViewBuilder.hideSoftKeyboard(typeCommentView);
                            }
                        }
                    }
                };
                viewPager.addOnPageChangeListener(listener);
                // Both are kept so onDestroyView can unregister the listener from the activity's
                // pager.
                commentsViewPager = viewPager;
                pageChangeListener = listener;
                // Called once by hand to set the bar's first state, with page 0 rather than the
                // pager's current item.
                listener.onPageSelected(0);
            }
        }
    }

    /**
     * Offers two choices in list order: index 0 to take a photo, index 1 to choose one.
     * OnSelectPhotoOptionClickListener relies on that order.
     */
    private View.OnClickListener addPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogOptionsListAdapter adapter = new DialogOptionsListAdapter(getActivity());
            ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<>();
            options.add(adapter.new OptionItem(null, App.get().getString(R.string.take_photo), null));
            options.add(adapter.new OptionItem(null, App.get().getString(R.string.choose_photo), null));
            adapter.setItems(options);
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.select_image_source).setSingleChoiceItems(adapter, -1, new OnSelectPhotoOptionClickListener()).setNegativeButton(R.string.cancel, null).create();
            dialog.show();
        }
    };

    /**
     * Index 0 starts the camera, or shows a toast when the device has no camera. Any other index
     * opens the gallery. The dialog is closed in every case.
     */
    public class OnSelectPhotoOptionClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int index) {
            if (index == 0) {
                if (Utils.isCameraAvailable()) {
                    startCameraIntent();
                } else {
                    MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
                }
            } else {
                startGalleryIntent();
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Sets the player's bottom margin to 50 when animated is true and 0 when it is false, so it
     * sits above the post bar. It does nothing if there is no root_view, no player, or the
     * player's params have no margins.
     */
    @Override
    public void catchUpMediaPlayer(Boolean animated) {
        View container = getActivity().findViewById(android.R.id.content);
        final ViewGroup root = (ViewGroup) container.findViewById(R.id.root_view);
        if (root == null) return;
        MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) root.findViewById(R.id.media_player);
        if (mediaPlayerLayout == null) return;
        ViewGroup.LayoutParams currParams = mediaPlayerLayout.getLayoutParams();
        if (currParams instanceof ViewGroup.MarginLayoutParams) {
            int marginPix = animated ? Utils.pix(50) : Utils.pix(0);
            ((ViewGroup.MarginLayoutParams) currParams).setMargins(0, 0, 0, marginPix);
        }
    }

    /**
     * Detaches the picture and shows the camera icon again. The clicked view is not used, so
     * clearCommentValues can call it with any view.
     */
    private View.OnClickListener removePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            uploadPictureUri = null;
            View photoIconLayout = typeCommentView.findViewById(R.id.photo_icon_layout);
            View photoAttachedLayout = typeCommentView.findViewById(R.id.photo_attached_layout);
            photoIconLayout.setVisibility(View.VISIBLE);
            photoAttachedLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Runs after a failed load. It shows the profile empty view when there were no results, clears
     * the spinners and rebinds the current list, then leaves the toast and page rollback to
     * showErrorLoadingData.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            if (profileComments && noResults) emptyView.setVisibility(View.VISIBLE);
            hideProgress();
            listAdapter.setItems(comments, commentType);
            initialized = true;
            showErrorLoadingData(false);
        }
    };

    /**
     * Records the tracking event before any check. Then it needs a network connection and a login,
     * where logged-out users are sent to social login. A post needs text or a picture. Posting
     * starts only from permissionAccepted in the location permission request, and the keyboard is
     * hidden either way.
     */
    private View.OnClickListener postCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            GATrackingHelper.trackPostComment(GATrackingHelper.getDetailScreenByController(controller));
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                return;
            }
            EditText commentET = (EditText) typeCommentView.findViewById(R.id.comment_text);
            if (Utils.isLoggedIn()) {
                if (Utils.isEmpty(commentET.getText().toString()) && uploadPictureUri == null) {
                    MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                } else {
                    String appNicename = requireContext().getString(R.string.app_name);
                    new RequestLocation().requestPermission(requireActivity(), "Allow " + appNicename + " to use your location?", "To access your location to provide the latest fan experiences and location-based special offers", false, new RequestLocation.PermissionListener() {
                        @Override
                        public void permissionAccepted() {
                            // The text is read and trimmed when permission is granted, not when
                            // the button was tapped.
                            postComment(commentET.getText().toString().trim());
                        }
                    });
                }
                ViewBuilder.hideSoftKeyboard(commentET);
            } else {
                SocialFeaturesHelper.logInSocialAccount(getActivity());
            }
        }
    };

    /**
     * The filter lets the stream through only when RxPermissions reports all three permissions
     * granted. An empty MediaStore entry is then inserted to get a URI for the camera to write
     * into, and the result comes back under code 117.
     */
    private void startCameraIntent() {
        try {
            RxPermissions rxPermissions = new RxPermissions(requireActivity());
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .filter(granted -> granted)
                    .subscribe(granted -> {
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("return-data", true);
                        capturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
                        getActivity().startActivityForResult(intent, 117);
                    }, throwable -> L.e(TAG, throwable.getMessage()));
        } catch (final ActivityNotFoundException e) {
            L.e(TAG, "", e);
        }
    }

    /**
     * Any image type may be picked. The result comes back under code 118 with the URI in the
     * intent data.
     */
    private void startGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 118);
    }

    /**
     * Sends the body, plus lat and lon when a recent location is known. With a picture it sends a
     * multipart upload with an "image" part, and success means uploadedSuccessfully. Without one
     * it sends a form post, where only the exact response "truetrue" counts as success.
     */
    private void postComment(final String comment) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.posting));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            ProgressDialog progressDialog;

            @Override
            protected Boolean doInBackground(Void... params) {
                final ArrayList<NameValuePair> postNameValuePairs = new ArrayList<>();
                postNameValuePairs.add(new BasicNameValuePair("body", comment));
                Location location = LocationHelper.getRecentLocation();
                if (location != null) {
                    postNameValuePairs.add(new BasicNameValuePair("lat", Double.toString(location.getLatitude())));
                    postNameValuePairs.add(new BasicNameValuePair("lon", Double.toString(location.getLongitude())));
                }
                String postCommentURL = buildPostCommentUrl();
                if (uploadPictureUri != null) {
                    MultipartPostRequest multipartPostRequest = new MultipartPostRequest(postCommentURL, postNameValuePairs, uploadPictureUri, "image");
                    if (!multipartPostRequest.upload().equals(MultipartPostRequest.ReturnCode.uploadedSuccessfully)) {
                        return false;
                    }
                } else {
                    String response = HttpClient.get().postRequest(postCommentURL, postNameValuePairs);
                    if (!response.equals("truetrue")) return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // On success it clears the draft, tells the host activity if it implements
                // OnUserActionCommentPost, and reloads this list. On failure it shows a toast. The
                // progress dialog is closed in both cases.
                if (success) {
                    clearCommentValues();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof OnUserActionCommentPost) {
                                OnUserActionCommentPost commentPostedListener = OnUserActionCommentPost.class.cast(getActivity());
                                commentPostedListener.onCommentPostedSuccessfully(comment);
                            }
                            onCommentPostedSuccessfully(comment);
                        }
                    });
                } else {
                    MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                }
                progressDialog.dismiss();
            }
        }.execute();
    }

}
