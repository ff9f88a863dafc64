/*
 * Shows a full-screen, swipeable gallery of photos with a toolbar, a caption and an action panel
 * drawn over it; the "initiator" extra picks which service supplies the photos and how likes,
 * favorites and comments are keyed. processExtras reads the launch extras, onCreate builds the
 * views and action panel and then calls getPhotos, and the response reaches onDataReady, which
 * posts the photosReady runnable to the handler. photosReady looks for the starting photo by guid
 * and, if it is missing, asks once for the photo's detail before filling the adapter and
 * scheduling the controls to hide. Each selection updates the title, caption, share data, guid and
 * the like/favorite/comment buttons. Taps show or hide the overlays, and the play button steps the
 * gallery every four seconds.
 */
package com.zalralor.devpackage.photos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.events.EventPhotosModel;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.events.AnimationAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.FontIcon;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryActivity extends BaseSocialActivity implements OnUserActionLiked,
        OnUserActionFavorite, OnUserActionCommentPost {

    public static final String TAG = PhotosGalleryActivity.class.getName();

    /**
     * Overwritten in processExtras from the initiator. It is sent as the "comment_type" extra, and
     * the value "fanwall" makes the comment button open the replies screen instead.
     */
    private String commentType = "photos";

    private View toolbar;
    private RelativeLayout progress;
    private MoroGallery gallery;
    private PhotosGalleryAdapter galleryAdapter;

    private TextView captionView;
    /**
     * Resource key of the row field used both as the caption and as the share text: the body for
     * fan wall rows and the caption otherwise.
     */
    private String captionKey;

    /**
     * Rows of the last loaded model, indexed like the gallery positions; photosReady replaces the
     * whole list.
     */
    private List<DataRow> photos = new ArrayList<DataRow>();
    /**
     * Starts as the "guid" extra and is then overwritten on every selection with the row's K_ID
     * for event photos or its K_GUID otherwise; it is the item id for likes, favorites and
     * comments.
     */
    private String guid;
    private String initiator;
    private String showId;
    private String controller;

    /**
     * Falls back to -3 when the extra is absent, and is only used to build the fan wall comments
     * URL.
     */
    private int sortingType;

    /**
     * Null until photosReady runs; a null from getItemIndex means the guid is not in the loaded
     * list.
     */
    private Integer selectedIdx;
    private PhotosHelper helper = new PhotosHelper();
    private boolean isSlideShowPlaying = false;
    private boolean areControlsVisible = true;
    /**
     * Set by a later selection so that the one-second auto-hide scheduled in photosReady does not
     * hide the controls.
     */
    private boolean cancelFade = false;

    /**
     * Remembers the last handled position so that a repeated selection of the same non-zero
     * position is skipped.
     */
    protected int lastPosition = 0;
    /**
     * Image view of the selected page; the share button reads its Glide bitmap.
     */
    private ImageView currentImageView;

    private ActionPanel actionsPanel;
    private ActionButton actionShare;
    private ActionButton actionFavorite;
    private ActionButton actionLike;
    private ActionButton actionComment;

    private OnPhotoCommentClickListener commentClickListener;
    private OnLikeClickListener likeClickListener;
    private OnFavoriteClickListener favoriteClickListener;
    public OnShareClickListener shareClickListener;

    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initActionsPanel has to run before getPhotos, because photosReady and the selection
        // listener call updateActionsPanel, which uses the like and favorite listeners and
        // actionFavorite.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_gallery);
        GATrackingHelper.trackScreen(GAScreen.PHOTOS_FULL_SCREEN_GALLERY);
        int black = getResources().getColor(R.color.black);
        findViewById(R.id.container).setBackgroundColor(black);
        initToolbar();

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        gallery = (MoroGallery) findViewById(R.id.gallery);
        gallery.setOnItemSelectedListener(new OnPhotoItemSelectedListener());
        galleryAdapter = new PhotosGalleryAdapter(this, helper);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemClickListener(new OnPhotoItemClickListener());

        captionView = (TextView) findViewById(R.id.image_caption);
        captionView.setBackgroundColor(black);
        captionView.setAlpha(0.8f);
        captionKey = getCaptionKey();

        initActionsPanel();

        getPhotos();

    }

    @Override
    protected void onDestroy() {
        // Turns off the two runnables that the data callbacks post, so a response arriving during
        // teardown does not touch the views.
        photosReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public String getController() {
        return controller;
    }

    @Override
    protected void processExtras() {
        super.processExtras();
        guid = extras.getString("guid");
        initiator = extras.getString("initiator");
        showId = extras.getString("showId");
        sortingType = extras.getInt("sortingType", -3);

        // The default controller depends on the initiator, and an explicit "controller" extra
        // overrides it; the value also becomes part of the favorite preference key in
        // updateActionsPanel.
        String defController = Utils.isEqual(initiator, AppSections.PHOTOCARDS) ?
                "MRPhotocardPhotoViewController" : "PhotoViewController";
        controller = extras.getString("controller", defController);

        // For example, an initiator equal to AppSections.FAN_WALL gives "fanwall", and any unknown
        // initiator keeps "photos".
        if (Utils.isEqual(initiator, AppSections.FAN_WALL)) {
            commentType = "fanwall";
        } else if (Utils.isEqual(initiator, "EventPhotos")) {
            commentType = "showphotos";
        } else if (Utils.isEqual(initiator, AppSections.PHOTOCARDS)) {
            commentType = "photocards";
        } else {
            commentType = "photos";
        }
    }

    /**
     * The view becomes visible and clickable when the fade starts, so it shows while fading in;
     * the fade-out below sets GONE only once its animation ends.
     */
    private Animation createFadeInAnimation(final View belongsTo) {
        Animation animIn = Anims.newFadeIn();
        animIn.setAnimationListener(new AnimationAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                belongsTo.setVisibility(View.VISIBLE);
                belongsTo.setClickable(true);
                belongsTo.setFocusable(true);
            }
        });
        return animIn;
    }

    private Animation createFadeOutAnimation(final View belongsTo) {
        Animation animOut = Anims.newFadeOut();
        animOut.setAnimationListener(new AnimationAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                belongsTo.setVisibility(View.GONE);
            }
        });
        return animOut;
    }

    /**
     * Picks the list service from the initiator. serviceUrl is kept so photosReady can tell
     * whether the detail request has already been made. Photocards use their own URL but are
     * requested under the PHOTOS section.
     */
    private void getPhotos() {

        progress.setVisibility(View.VISIBLE);

        serviceUrl = "";
        if (Utils.isEqual(initiator, "EventPhotos")) {
            serviceUrl = confMan.getTourPhotosUrl(showId);
            DataAccess.newInstance().getData(serviceUrl, "EventPhotos", this);
        } else if (Utils.isEqual(initiator, AppSections.FAN_WALL)) {
            String appId = confMan.getAppId();
            // A fan wall category other than empty or "0" takes the place of the app id in the
            // comments URL.
            if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
                appId = categoryId;
            }

            serviceUrl = confMan.getCommentsUrl("fanwall", appId, "0", sortingType);
            DataAccess.newInstance().getData(serviceUrl, AppSections.FAN_WALL, this);
        } else if (Utils.isEqual(initiator, AppSections.PHOTOCARDS)) {
            serviceUrl = confMan.getPhotocardsGalleryUrl(categoryId);
            DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOS, this);
        } else {

            serviceUrl = confMan.getPhotosUrl(categoryId);
            DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOS, this);
        }
    }

    /**
     * Asks for one photo by guid. The resulting URL contains the photos_detail_url string, and
     * photosReady uses this to avoid requesting the detail a second time.
     */
    private void getPhotosDetail() {
        serviceUrl = confMan.getPhotosDetailUrl(guid);
        DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOS, this);
    }

    /**
     * Applies only when the initiator is "unlock". If the selected row is hidden ("1") and a guid
     * is set, the helper unlocks it and the activity result becomes 130 with the launching intent.
     * It is only reached once selectedIdx has been found.
     */
    private void checkForUnlock() {
        if (Utils.isEqual(initiator, "unlock")) {
            DataRow row = photos.get(selectedIdx);
            if (!Utils.isEmpty(guid) && row.getValue(R.string.K_HIDDEN).equals("1")) {
                helper.unlockItem(row);
                Intent i = getIntent();
                setResult(130, i);
            }
        }
    }

    @Override
    public void onDataReady(Object data) {
        AbstractDataRowModel model = null;

        if (data instanceof EventPhotosModel) {
            model = (EventPhotosModel) data;
        } else if (data instanceof PhotosModel) {
            model = (PhotosModel) data;
        } else if (data instanceof CommentsModel) {
            model = (CommentsModel) data;
        }

        photosReady.setData(model);
        handler.post(photosReady);
    }

    @Override
    public void onDataError(Exception ex) {
        // A failed load only hides the progress spinner; the gallery stays empty.
        handler.post(error);
    }

    @Override
    public void onCommentPostedSuccessfully(String commentId) {
        // A successful comment post is shared at once by its id through the share listener.
        shareClickListener.shareComment(commentId);
    }

    private void hideControls() {
        // The flag is set before the fades start, so the next tap in fadeControlsOnClick shows the
        // controls again.
        areControlsVisible = false;
        hideView(toolbar);
        hideView(actionsPanel);
        hideView(captionView);
    }

    private void showControls() {
        areControlsVisible = true;
        showView(toolbar);
        showView(actionsPanel);

        // The caption is only brought back when it holds text, so an empty caption stays hidden.
        if (!TextUtils.isEmpty(captionView.getText())) {
            showView(captionView);
        }
    }

    private void hideView(final View belongsTo) {
        // Cancelling the running animation keeps a fade-in still in progress from fighting the new
        // fade-out.
        Animation a = belongsTo.getAnimation();
        if (a != null) {
            a.cancel();
        }

        // A view counts as VISIBLE as soon as a fade-in starts, so hiding during a fade-in still
        // fades it out; a view that is already GONE is left alone.
        if (belongsTo.getVisibility() == View.VISIBLE) {
            Animation animOut = createFadeOutAnimation(belongsTo);
            belongsTo.startAnimation(animOut);
        }
    }

    private void showView(final View belongsTo) {
        Animation a = belongsTo.getAnimation();
        if (a != null) {
            a.cancel();
        }

        if (belongsTo.getVisibility() != View.VISIBLE) {
            Animation animIn = createFadeInAnimation(belongsTo);
            belongsTo.startAnimation(animIn);
        }
    }

    private class OnPhotoItemSelectedListener extends OnItemSelectedAdapter {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first selection only records the page view. Any later selection sets cancelFade,
            // which stops the pending auto-hide.
            if (galleryAdapter.getCurrentView() == null) {
                galleryAdapter.setCurrentView(view);
            } else {
                cancelFade = true;
            }

            updateToolbarTitle(position, photos.size());
            // For example, lastPosition 3 and position 3 return right after the title update,
            // while position 0 with lastPosition 0 falls through, so the first photo is still set
            // up on the first load.
            if(lastPosition == position) {

                if(lastPosition!=0){
                    return;
                }
            }
            galleryAdapter.setCurrentView(view);

            View v = view.findViewById(R.id.image);
            if (v != null && v instanceof ImageView) {
                currentImageView = (ImageView) v;
            }

            DataRow row = photos.get(position);
            String share = row.getValue(captionKey);
            // An empty caption falls back to the generic photo string as the share text.
            share = Utils.isEmpty(share) ? getString(R.string.photo) : share;
            shareClickListener.setShareValues(share, null, UrlUtils.getDetailImageUrl(row), null);

            // Event photos are identified by K_ID and all others by K_GUID; updateActionsPanel
            // applies the same rule again.
            if(Utils.isEqual(initiator, "EventPhotos")) {
                guid = row.getValue(R.string.K_ID);
            } else {
                guid = row.getValue(R.string.K_GUID);
            }

            updateActionsPanel(row);

            String caption = row.getValue(captionKey);
            captionView.setText(caption);
            // While the controls are hidden only the text changes, and showControls reveals it
            // later if it is non-empty. With the controls shown, an empty caption is hidden at
            // once without a fade.
            if (areControlsVisible) {
                if (Utils.isEmpty(caption)) {
                    captionView.setVisibility(View.GONE);
                } else {
                    showView(captionView);
                }
            }

            lastPosition = position;

        }

    }

    /**
     * Item clicks and plain clicks both end in execute. A locked row goes to the adapter's lock
     * handling instead of toggling the overlays.
     */
    private class OnPhotoItemClickListener implements
            AdapterView.OnItemClickListener, View.OnClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            execute(position);
        }

        @Override
        public void onClick(View view) {
            execute(gallery.getSelectedItemPosition());
        }

        private void execute(final int position) {
            DataRow row = photos.get(position);
            boolean isLocked = helper.isLocked(row);
            if (!isLocked) {
                fadeControlsOnClick.run();
            } else {
                galleryAdapter.handleLockedItem(row);
            }
        }

    }

    /**
     * Runs on the handler. For example, ten rows with the guid at index 4 start the gallery at 4
     * and check for an unlock. If the guid is absent, the detail request is sent and the spinner
     * stays up; that response comes back through this same runnable, and if the guid is still
     * missing the gallery starts at 0.
     */
    private DataReadyRunnable photosReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            @SuppressWarnings("unchecked")
            AbstractDataRowModel model = (AbstractDataRowModel) data;

            photos = model.getData();
            // The search always uses K_GUID, even for event photos.
            selectedIdx = model.getItemIndex(R.string.K_GUID, guid);
            if (selectedIdx == null) {
                if (!Utils.isEmpty(guid) && !serviceUrl.contains(getString(R.string.photos_detail_url))) {
                    getPhotosDetail();
                    return;
                } else {
                    selectedIdx = 0;
                }
            } else {
                checkForUnlock();
            }
            galleryAdapter.setItems(photos);
            // The jump to the starting photo is not animated.
            gallery.setSelection(selectedIdx, false);

            progress.setVisibility(View.GONE);

            if (!Utils.isEmpty(captionView.getText().toString())) {
                showView(captionView);
            }

            // cancelFade is reset before the one-second auto-hide is scheduled, so only selections
            // made after this point can cancel it.
            cancelFade = false;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!cancelFade) {
                        hideControls();
                    }
                }
            }, 1000);
            initialized = true;
            // Guards the row lookup, because photos.get(0) would throw on an empty list.
            if (!photos.isEmpty()) {
                DataRow row = photos.get(selectedIdx);
                updateActionsPanel(row);
            }

        }

    };

    /**
     * Each tap on an unlocked photo flips between showing and hiding the toolbar, action panel and
     * caption.
     */
    private Runnable fadeControlsOnClick = new Runnable() {
        @Override
        public void run() {
            if (areControlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        }
    };

    private StateCheckRunnable error = new StateCheckRunnable() {

        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Moves to the next photo and wraps around after the last one: with 5 photos and position 4,
     * the next position 5 is not below 5, so it goes to 0. It then asks slideShow to schedule the
     * next step.
     */
    private Runnable incrementGallery = new Runnable() {
        @Override
        public void run() {
            int position = gallery.getSelectedItemPosition() + 1;
            if (position < gallery.getCount()) {
                gallery.setSelection(position);
            } else {
                gallery.setSelection(0);
            }
            slideShow();
        }
    };

    /**
     * Posts the next step 4000 ms ahead only while playing. After stopping, a step that is already
     * posted still runs once and then does not schedule another.
     */
    private void slideShow() {
        if (isSlideShowPlaying) {
            handler.postDelayed(incrementGallery, 4000);
        }
    }

    private String getCaptionKey() {
        if (Utils.isEqual(initiator, AppSections.FAN_WALL)) {
            return getString(R.string.K_BODY);
        }
        return getString(R.string.K_CAPTION);
    }

    /**
     * The listeners are built with the guid that is current at this point, and updateActionsPanel
     * later gives them each selected item's id. Favorite and like are always added, while share
     * and comment depend on the configuration flags.
     */
    private void initActionsPanel() {
        commentClickListener = new OnPhotoCommentClickListener();
        shareClickListener = new OnShareClickListener(
                this, guid, "photos", GAScreen.PHOTOS_FULL_SCREEN_GALLERY);
        favoriteClickListener = new OnFavoriteClickListener(this, guid, controller, this);
        super.likeClickListener = likeClickListener = new OnLikeClickListener(this, guid, controller, this); // the base reads its own on start

        actionsPanel = (ActionPanel) findViewById(R.id.action_panel);
        actionShare = actionsPanel.createDefaultActionButton(
                ActionButton.Type.SHARE, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getCurrent reaches the drawable that is actually shown inside a
                        // container drawable; only a Glide bitmap is attached to the share, and
                        // otherwise the share goes ahead without one.
                        if (currentImageView != null && currentImageView.getDrawable() != null
                                && currentImageView.getDrawable().getCurrent() instanceof GlideBitmapDrawable) {
                            GlideBitmapDrawable gDrawable = (GlideBitmapDrawable) currentImageView.getDrawable().getCurrent();
                            shareClickListener.setShareBitmap(gDrawable.getBitmap());
                        }

                        shareClickListener.onClick(v);
                    }
                });
        int white = getResources().getColor(android.R.color.white);
        actionShare.setIconColor(white);

        actionFavorite = actionsPanel.createDefaultActionButton(
                ActionButton.Type.FAVORITE, favoriteClickListener);
        actionFavorite.setIconColor(white);
        actionLike = actionsPanel.createDefaultActionButton(
                ActionButton.Type.LIKE, likeClickListener);
        actionLike.setIconColor(white);
        actionLike.setCounterColor(white);
        actionComment = actionsPanel.createDefaultActionButton(
                ActionButton.Type.COMMENT, commentClickListener);
        actionComment.setIconColor(white);
        actionComment.setCounterColor(white);

        List<ActionButton> buttons = new ArrayList<ActionButton>();

        if (confMan.isSharingFeatureEnabled()) {
            buttons.add(actionShare);
        }

        buttons.add(actionFavorite);

        buttons.add(actionLike);

        if (confMan.isCommentFeatureEnabled()) {
            buttons.add(actionComment);
        }

        actionsPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
        int black = getResources().getColor(R.color.black);
        actionsPanel.setBackgroundColor(black);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);

        int iconColor = getResources().getColor(android.R.color.white);
        ViewBuilder.toolBar(toolbar, title, R.string.ic_close, this, iconColor);

        View slideshowBtn = ViewBuilder.addFontIconToToolBar(
                toolbar, R.string.ic_play, getResources().getColor(android.R.color.white));
        slideshowBtn.setOnClickListener(new onSlideShowClickListener());

        int black = getResources().getColor(R.color.black);
        toolbar.setBackgroundColor(black);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            ViewBuilder.actionBarText(
                    titleView, getResources().getColor(android.R.color.white));
        }

    }

    /**
     * Converts the zero-based position for display; position 0 of 12 gives "1 of 12". It also
     * stores the text in the inherited title field.
     */
    protected void updateToolbarTitle(int position, int total) {
        int actual = position + 1;
        title = actual + " of " + total;
        titleView.setText(title);
    }

    @Override
    protected String getShareType() {
        // Photocards share as "photocard" and every other initiator as "photos".
        if (Utils.isEqual(initiator, AppSections.PHOTOCARDS)) {
            return "photocard";
        }
        return "photos";
    }

    /**
     * For the fan wall, the selected row is the parent comment and the replies screen opens for
     * it. Any other type opens the comment list for the current guid, with commentId "0".
     */
    private class OnPhotoCommentClickListener extends MoroActionListener {

        public OnPhotoCommentClickListener() {
            super(PhotosGalleryActivity.this);
        }

        @Override
        public void execute() {
            GATrackingHelper.trackComment(GAScreen.PHOTOS_FULL_SCREEN_GALLERY);
            Intent intent;
            if ("fanwall".equals(commentType)) {
                intent = new Intent(context, CommentsRepliesActivity.class);
                // Reads the row from the gallery's selected position rather than looking it up by
                // guid.
                DataRow parent = photos.get(gallery.getSelectedItemPosition());
                intent.putExtra("commentId", parent.getValue(R.string.K_GUID));
                intent.putExtra("itemId", parent.getValue(R.string.K_ITEM_ID));
                intent.putExtra("parentComment", parent);
                intent.putExtra("comment_type", commentType);
                intent.putExtra("controller", controller);
            } else {
                intent = new Intent(context, CommentsActivity.class);
                intent.putExtra("commentId", "0");
                intent.putExtra("itemId", guid);
                intent.putExtra("comment_type", commentType);
                intent.putExtra("title", getString(R.string.comments_title));
            }
            startActivity(intent);
        }
    }

    private class onSlideShowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only starting playback is tracked and schedules the first step; stopping just clears
            // the flag, and the icon is swapped to match in both cases.
            if(isSlideShowPlaying) {
                isSlideShowPlaying = false;
            } else {
                isSlideShowPlaying = true;
                GATrackingHelper.trackSlideShow();
                slideShow();
            }

            FontIcon icon = (FontIcon) view.findViewById(R.id.icon_toolbar_button);
            int iconResId = isSlideShowPlaying ? R.string.ic_pause : R.string.ic_play;
            icon.setText(getText(iconResId));
        }
    };

    @Override
    public void onLikedSuccess(int count, boolean liked) {
        if(actionLike != null) {
            actionLike.setCounterValue(""+count);
            actionLike.setSelected(liked);
            actionLike.setCounterVisible(count > 0);
        }
    }

    @Override
    public void onFavoriteSuccess(boolean favorite) {
        if(actionFavorite != null) {
            actionFavorite.setSelected(favorite);
        }
    }

    /**
     * Syncs the panel with the given row: it sets guid by the same id rule as selection, shows the
     * comment count, points the like listener at the item and requests its count. The favorite
     * state is read from local preferences, under a key joining a fixed prefix, the controller and
     * the guid with "_".
     */
    private void updateActionsPanel(DataRow row) {
        int commentsCount;
        if(Utils.isEqual(initiator, "EventPhotos")) {
            guid = row.getValue(R.string.K_ID);
            commentsCount = row.getInt(R.string.K_COMMENTS);
        } else {
            guid = row.getValue(R.string.K_GUID);
            commentsCount = row.getInt(R.string.K_COMMENTS);
        }
        updateCommentsCount(commentsCount);

        likeClickListener.setItemId(guid);
        likeClickListener.getLikesCount();

        favoriteClickListener.setItemId(guid);
        String favEid = Strings.build(new String[]{"favortie", "_", controller, "_", guid});
        boolean favorite = prefMan.getBoolean(favEid);
        actionFavorite.setSelected(favorite);
    }

    @Override
    public void updateCommentsCount(int commentsCount) {
        if(actionComment != null) {
            actionComment.setCounterValue(""+commentsCount);
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }
}
