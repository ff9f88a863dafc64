/*
 * Base screen for a single item's detail view, built around a collapsing app bar, themed header
 * text, an action panel of share, favorite, like and comment buttons, and header image loading.
 * init() builds the share, favorite and like click listeners first. initAppBar then looks up the
 * views, installs the collapse listener and creates the panel buttons, which take those listeners
 * at creation. The collapse listener and the toolbar-button helpers share the toolbarButtons list,
 * which setIconsColor recolors as the bar collapses or expands. Like results and posted comments
 * come back through the two implemented callbacks and update the counters and the comments tab.
 */
package com.zalralor.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.turfpath.app_23335.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Subclasses must supply getController; its value keys the favorite preference, picks the tracking
 * screen and is handed to the favorite and like listeners.
 */
@SuppressWarnings("ConstantConditions")
public abstract class BaseDetailActivity extends BaseActivity
    implements OnUserActionLiked, OnUserActionCommentPost {

    public static final int BLUR_RADIUS = 5;
    public static final int ALPHA = 80;

    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolBar;

    protected ImageView backgroundIV;
    protected ImageView thumbnailIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;

    /**
     * Looked up in initAppBar; it stays null if the layout lacks linear_layout.
     */
    protected LinearLayout frameLayout;
    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    protected View buyButton;

    protected RelativeLayout itemDataLayout;
    /**
     * Hidden in initAppBar for simple-info apps that have no social buttons, while
     * toolbarOverlayIV is made visible for every simple-info app.
     */
    protected ImageView imageOverlayIV;
    protected ImageView toolbarOverlayIV;

    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    /**
     * Stays null when the layout has no action_panel, and then no action buttons are created;
     * onLikedSuccess and updateCommentsCount check their buttons for null because of this.
     */
    protected ActionPanel actionPanel;
    protected ActionButton actionComment;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionShare;

    protected String guid;

    /**
     * Controller name used for the favorite preference key, the detail tracking screen and the
     * favorite and like listeners.
     */
    public abstract String getController();

    /**
     * Empty by default, so subclasses that load their data override it.
     */
    protected void getDetail() {
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getItemType() {
        return 0;
    }

    //region Lifecycle

    @Override
    protected void onStart() {
        // likeClickListener is created in init(), so init must have run before the activity
        // starts, or the like refresh below throws.
        super.onStart();
        // The preference stored under this key restores the favorite button's selected state each
        // time the screen becomes visible, so a change made elsewhere shows on return.
        String key = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(key));
        }
        //region update likes on start
        likeClickListener.getLikesCount();
        //endregion
    }

    /**
     * Only request code 140 is handled here; every other result is queued on the result bus, so
     * fragments that started the request can still receive it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 140 is the Twitter login request code
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            ActivityResultBus.getInstance().postQueue(
                    new ActivityResultEvent(requestCode, resultCode, data));
        }
    }
    //endregion


    //region Getters / Setters

    public ViewPager getViewPager() {
        return viewPager;
    }

    //endregion

    protected void initAppBar(boolean toolbarTitleVisible) {
        // initToolBar must run first, because initCollapsingEffects reads toolbar. Title,
        // description, additional info and thumbnail are optional in the layout, but the
        // collapsing toolbar, app bar and both overlay views are used without null checks.
        initToolBar();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        backgroundIV = (ImageView) findViewById(R.id.imv_background);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        toolbarOverlayIV = (ImageView) findViewById(R.id.toolbar_overlay);
        imageOverlayIV = (ImageView) findViewById(R.id.image_overlay);
        // A tap on the thumbnail opens the full photo viewer through showPhotoClickListener.
        if (thumbnailIV != null) thumbnailIV.setOnClickListener(showPhotoClickListener);
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }

        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);

        initCollapsingEffects(toolbarTitleVisible);

        // Apps that are not simple-info always get the panel. A simple-info app gets it only when
        // hasSocial() is true, hides the image overlay otherwise, and always shows the toolbar
        // overlay.
        if (!isSimpleInfoActivity()) {
            initActionPanel();
        } else {
            if (hasSocial()) {
                initActionPanel();
            } else {
                imageOverlayIV.setVisibility(View.INVISIBLE);
            }
            toolbarOverlayIV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCommentPostedSuccessfully(String guid) {
        // Reloads the comments tab after a post, so a new comment shows without leaving the
        // screen. It does nothing unless the pager uses a TabPagerAdapter.
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null
                && viewPager.getAdapter() instanceof TabPagerAdapter) {
            // Tabs are looked up by the upper-cased localized "comments" string, so this matches
            // only if the tab was registered under that same upper-cased title.
            Fragment pageFragment = ((TabPagerAdapter) viewPager.getAdapter())
                    .getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (pageFragment != null && pageFragment instanceof CommentsListFragment) {
                ((CommentsListFragment) pageFragment).getComments(true, false);
            }
        }
    }

    /**
     * Set while the collapsed title's fade-in has been started, so repeated offset callbacks at
     * full collapse do not restart the animation.
     */
    private boolean isToolbarTextAppearing;

    protected void initActionPanel() {
        // A layout without action_panel leaves every action button null.
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    //region Toolbar buttons methods

    protected View addFontIconToToolBar(int iconCode, boolean coloredIcon) {
        // The returned view is kept in toolbarButtons, but setIconsColor changes it only if it is
        // a LinearLayout whose first child is a TextView. coloredIcon sets just the starting
        // color.
        View view = ViewBuilder.addFontIconToToolBar(toolbar, iconCode);

        if (coloredIcon) {
            ((TextView) view.findViewById(R.id.icon_toolbar_button))
                    .setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }

        //save button to recolor it while collapsing
        toolbarButtons.add(view);
        return view;
    }
    //endregion

    //region Init methods

    protected void setUpActionPanel() {
        // Buttons are placed in the order share, favorite, like, comment, so the panel holds two
        // to four. Share and comment join only when their features are enabled, although all four
        // buttons are always created.
        ArrayList<ActionButton> actionButtonList = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            actionButtonList.add(actionShare);
        }

        actionButtonList.add(actionFavorite);
        actionButtonList.add(actionLike);

        if (confMan.isCommentFeatureEnabled()) {
            actionButtonList.add(actionComment);
        }

        actionPanel.setUpActionButtons(actionButtonList.toArray(new ActionButton[0]));
    }

    protected void initGeneralButtons() {
        // The listener fields are read at this point, so init() must have run before
        // initActionPanel, or the buttons get whatever the fields hold then.
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked even when no comments tab exists.
                GATrackingHelper.trackComment(
                        GATrackingHelper.getDetailScreenByController(getController()));

                ViewPager viewPager = getViewPager();
                if (viewPager != null && viewPager.getAdapter() != null
                        && viewPager.getAdapter() instanceof TabPagerAdapter) {
                    int commentsPos = ((TabPagerAdapter) viewPager.getAdapter())
                            .getPositionByTitle(getString(R.string.comments).toUpperCase());

                    // -1 means the pager has no comments tab, so the tap does nothing more.
                    if (commentsPos == -1) {
                        return;
                    }

                    // Each tab must have a custom view. Their selected state is set by hand so
                    // only the comments tab looks selected.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        tabLayout.getTabAt(i).getCustomView().setSelected(i == commentsPos);
                    }

                    // Both the tab and the pager are moved, keeping the strip and the page in
                    // step.
                    tabLayout.getTabAt(commentsPos).select();
                    viewPager.setCurrentItem(commentsPos);

                    Fragment pageFragment = ((TabPagerAdapter) viewPager.getAdapter())
                            .getFragmentByTitle(getString(R.string.comments).toUpperCase());
                    // Once the comments page is shown, the keyboard is opened on it so the user
                    // can type a comment at once.
                    if (pageFragment != null && pageFragment instanceof CommentsListFragment) {
                        ((CommentsListFragment) pageFragment).showKeyboard();
                    }
                }
            }
        });
    }
    //endregion

    //region Init Collapsing Listener

    private void initCollapsingEffects(boolean toolbarTitleVisible) {
        // The built-in scrims are removed; the backdrop's alpha is driven by hand in the offset
        // listener below instead.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View backdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        backdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // A visible title starts in the panel icon color; otherwise it starts fully transparent
        // and fades in only once the bar is collapsed.
        if (toolbarTitleVisible) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0);
        }

        toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // The up button is registered with the other toolbar buttons so it is recolored with them.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));
        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // True while the bar is fully collapsed, so the restore branch runs only once after
            // leaving that state.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is 0 when expanded and grows negative as the bar collapses. With
                // an app bar of 600 and a toolbar of 100, appBarHeight is 500: offset 0 gives
                // percentage 255 and alpha 0, offset -250 gives 127.5, rounded to 128, and alpha
                // 127, and offset -500 gives alpha 255, a solid backdrop.
                int toolbarMeasuredHeight = toolbar.getMeasuredHeight();
                float appBarHeight = appBarLayout.getMeasuredHeight() - toolbarMeasuredHeight;
                float percentage = ((verticalOffset + appBarHeight) / appBarHeight) * 255;
                backdrop.getBackground().setAlpha((255 - Math.round(percentage)));

                scrollRange = appBarLayout.getTotalScrollRange();

                // Fully collapsed when the offset cancels the total scroll range, e.g. range 500
                // with offset -500.
                if (scrollRange + verticalOffset == 0) {
                    if (toolbarTitleVisible) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // Without this guard, every callback at full collapse would start the
                        // fade-in again.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    // While collapsed, icons and the toolbar take the navigation bar colors and a
                    // themed background in place of the transparent one.
                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    // Clearing the flag lets the title fade in again on the next full collapse.
                    isToolbarTextAppearing = false;
                    if (toolbarTitleVisible) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0).setDuration(250);
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Entries that are not LinearLayouts, or whose first child is not a TextView, are skipped.
     */
    private void setIconsColor(int color) {
        for (View button : toolbarButtons) {
            if (button instanceof LinearLayout) {
                View v = ((LinearLayout) button).getChildAt(0);
                if (v != null && v instanceof TextView) ((TextView) v).setTextColor(color);
            }
        }
    }
    //endregion

    public View setupBuyButton(final String url, final int textId, final View.OnClickListener clickListener) {
        // An empty url adds no button and returns null, so callers must check the result.
        if (!Utils.isEmpty(url)) {
            final View ticketButton = addTextButtonToToolBar(textId, true);
            ticketButton.setOnClickListener(clickListener);

            return ticketButton;
        }
        return null;
    }

    /**
     * Builds a listener that tracks the buy event, then opens url in a browser.
     */
    public View setupBuyButton(final String url, final int textId, final GAAction gaAction) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // track event
                GATrackingHelper.trackBuyEvent(gaAction);

                // Offline taps show a toast and open nothing.
                if (!Utils.isNetworkUp()) {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                    return;
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NO_HISTORY keeps the browser activity out of the back stack once the user leaves
                // it.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    L.e(getClass().getSimpleName(), ex.getMessage());
                }
            }
        };

        return setupBuyButton(url, textId, clickListener);
    }

    /**
     * Both heights must be fixed pixel values in the layout params. With an app bar of 400 and
     * tabs of 48, the app bar becomes 352 high and the tabs are hidden.
     */
    protected void hideTabLayout() {
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarLayoutHeight = appBarLayout.getLayoutParams().height;

        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, appBarLayoutHeight - tabLayoutHeight));

        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        // The layout must contain gradient_layout.
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    protected void setHeaderImage(String imageUrl) {
        setStyledHeaderImage(imageUrl, false);
    }

    protected void setBlurredHeaderImage(String imageUrl) {
        setStyledHeaderImage(imageUrl, true);
    }

    /**
     * Loading waits for the next global layout, and the listener removes itself first so the image
     * loads once. Simple-info apps get a plain center crop even when blur is asked for. Both paths
     * skip the memory cache and cache the transformed result on disk.
     */
    private void setStyledHeaderImage(final String imgUrl, final boolean withBlur) {
        ViewTreeObserver vto = appBarLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int appBarHeight = appBarLayout.getLayoutParams().height;
                    int tabLayoutHeight = 0;
                    if (tabLayout.getTabCount() > 1) {
                        tabLayoutHeight = tabLayout.getLayoutParams().height;
                    }

                    if (withBlur && !isSimpleInfoActivity()) {
                        Glide.with(context)
                                .load(imgUrl)
                                .bitmapTransform(new CenterCrop(BaseDetailActivity.this),
                                        new BlurTransformation(BaseDetailActivity.this))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(backgroundIV);
                    } else {
                        Glide.with(context)
                                .load(imgUrl)
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(backgroundIV);
                    }
                }
            });
        }
    }

    public void expandAppbarLayout(final boolean b) {
        // Animates the bar open when b is true and shut when it is false.
        appBarLayout.setExpanded(b, true);
    }

    /**
     * True only for one app id in the config.
     */
    protected boolean isSimpleInfoActivity() {
        return "122623".equals(ConfigManager.get().getAppId());
    }

    /**
     * && binds tighter than ||, so any other app id returns true. For that app id, the result is
     * true unless itemId is one of the four listed ids.
     */
    protected boolean hasSocial() {
        return !"122623".equals(ConfigManager.get().getAppId()) ||
                !"1638050".equals(itemId) &&
                        !"1638054".equals(itemId) &&
                        !"1638055".equals(itemId) &&
                        !"1638056".equals(itemId);
    }

    /**
     * Passed to the share listener; subclasses override it to share a different type.
     */
    protected String getShareType() {
        return "app";
    }

    //region Init

    @Override
    protected void init() {
        // The listeners take getGuid() and getController() at creation, so the item id must
        // already be set when init runs.
        super.init();
        initListeners();
    }

    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        // The counter is hidden at zero likes but keeps its value.
        if (actionLike != null) {
            actionLike.setCounterValue(likesCount + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    private void initListeners() {
        // Each listener is built only when the field is still null, so a subclass can assign its
        // own before init.
        if (shareClickListener == null) {
            GAScreen screenByController
                    = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(
                    this, getGuid(), getShareType(), screenByController);
        }

        // [OnFavoriteClickListener] click listener
        if (favoriteClickListener == null) {
            // Marks the favorite button according to the favorite click result
            OnUserActionFavorite userActionFavoriteListener = new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    // Called back by the favorite listener with the result, so the button follows
                    // the real favorite state.
                    actionFavorite.setSelected(isFavorite);
                }
            };
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(),
                    userActionFavoriteListener);
        }

        if (likeClickListener == null) {
            // The activity is its own callback, so like results arrive in onLikedSuccess.
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }
    //endregion

    public void updateCommentsCount(int count) {
        // Like the like counter, it is hidden when the count is zero.
        if (actionComment != null) {
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    public String getCommentType() {
        return commentType;
    }

    public String getGuid() {
        // The item id from the base activity serves as the guid for the preference key and the
        // listeners.
        return itemId;
    }

    /**
     * Opens the photo viewer only when imageUrl is set, passing it as the thumbnail, with an empty
     * id and the current title.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageUrl != null) {
                final Intent imageIntent = new Intent(context, PhotoViewActivity.class);
                imageIntent.putExtra("thumbnail", imageUrl);
                imageIntent.putExtra("id", "");
                imageIntent.putExtra("title", title);
                startActivity(imageIntent);
            }
        }
    };
}
