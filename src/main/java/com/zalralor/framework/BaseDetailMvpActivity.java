/*
 * Shared base for item detail screens: it styles a collapsing app bar header with its title,
 * description and thumbnail views, builds an action panel of share, favorite, like and comment
 * buttons, and can load a blurred header image. initAppBar must run after the layout is set and
 * the toolbar is bound, because it dereferences the app bar, collapsing toolbar and toolbar
 * without checks. The buttons get whatever listener objects exist when initGeneralButtons runs;
 * initListeners creates them once, from init or onStart. Like and comment counts come back through
 * onLikedSuccess and updateCommentsCount, and a posted comment refreshes the comments tab through
 * the pager's TabPagerAdapter.
 */
package com.zalralor.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;
import com.turfpath.app_23335.R;

import java.util.ArrayList;

/**
 * Base class of detail activities which implement the MvP architecture scheme using mosby.
 */
@SuppressWarnings("ResourceType")
public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends
        BaseMvpActivity<V, P> implements OnUserActionLiked, OnUserActionCommentPost {
    /**
     * Passed to GraphicsHelper.blur when the header image is transformed.
     */
    public static final int BLUR_RADIUS = 5;
    /**
     * Alpha out of 255 applied to the blurred header drawable, about 31 percent opacity.
     */
    public static final int ALPHA = 80;
    /**
     * Alpha out of 255 for the collapsing toolbar background, which is 0x99 or 60 percent.
     */
    public static final int BG_ALPHA = 153;

    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolBar;

    /**
     * Collapsing toolbar.
     */
    protected ToolbarView toolbar;

    protected ActionPanel actionPanel;

    protected ActionButton actionShare, actionFavorite, actionLike, actionComment;

    /**
     * Checks if the toolbar text is already appeared or not.
     */
    private boolean isToolbarTextAppearing;

    protected ConfigManager confMan;
    protected PreferenceManager prefMan;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    protected LinearLayout frameLayout;
    protected RelativeLayout itemDataLayout;

    protected ImageView thumbnailIV;
    protected TextView titleTV, descriptionTV, additionalInfoTV;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected View buyButton;

    protected String title;
    protected String guid;
    protected String imageUrl;
    protected String commentType;

    protected String itemId;

    /**
     * Reads imageUrl and title when the click happens, so values set after initAppBar still reach
     * PhotoViewActivity.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(App.get(), PhotoViewActivity.class);
            intent.putExtra("thumbnail", imageUrl);
            intent.putExtra("id", "");
            intent.putExtra("title", title);
            startActivity(intent);
        }
    };

    /**
     * Feeds the analytics screen lookup, the favorite preference key and the favorite and like
     * listeners.
     */
    public abstract String getController();

    protected void getDetail() {
    }

    /**
     * setUpActionPanel calls this so confMan is set before the feature flags are read.
     */
    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();

        if (null == confMan) {
            confMan = ConfigManager.get();
        }
    }

    protected void initAppBar(boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        appBarLayout = findViewById(R.id.appbar);
        collapsingToolBar = findViewById(R.id.collapsing_toolbar);
        // Keeps the RGB of the theme color and swaps its alpha for BG_ALPHA, so 0xFF336699 becomes
        // 0x99336699.
        int headerBgColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(headerBgColor), Color.green(headerBgColor),
                Color.blue(headerBgColor)));

        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);

        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        // The thumbnail is optional in the layout and is only made clickable when present.
        if (null != thumbnailIV) {
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        // The title, description and extra info views are optional, so each one is themed only
        // when found.
        if (null != titleTV) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if (null != descriptionTV) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        if (null != additionalInfoTV) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);
        // Order matters: the collapse effects use the toolbar, and the action panel reads the
        // listener fields as they are at this moment.
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    /**
     * The comments tab is looked up by the localized comments string in upper case; nothing
     * happens without a pager, a TabPagerAdapter or a matching CommentsListFragment.
     */
    @Override
    public void onCommentPostedSuccessfully(String comment) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
            Fragment f = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments)
                    .toUpperCase());
            if (f != null && f instanceof CommentsListFragment) {
                ((CommentsListFragment) f).getComments(true, false);
            }
        }
    }

    /**
     * Without an action_panel view no buttons are created and the action fields stay null, which
     * is why the later updates null-check them.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Buttons are ordered share, favorite, like, comment. Favorite and like are always added,
     * share and comment only when enabled, so with sharing off and comments on the panel gets
     * favorite, like, comment.
     */
    protected void setUpActionPanel() {
        initConfigManager();

        ArrayList<ActionButton> actionButtons = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            actionButtons.add(actionShare);
        }
        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);

        if (confMan.isCommentFeatureEnabled()) {
            actionButtons.add(actionComment);
        }

        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[0]));
    }

    /**
     * All four buttons are created even if setUpActionPanel leaves some out, so the fields are
     * non-null whenever the panel exists.
     */
    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is tracked even when no comments tab is found.
                        GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                        ViewPager viewPager = getViewPager();
                        if (viewPager != null && viewPager.getAdapter() != null
                                && viewPager.getAdapter() instanceof TabPagerAdapter) {
                            int position = ((TabPagerAdapter) viewPager.getAdapter()).getPositionByTitle(getString(R
                                    .string.comments).toUpperCase());

                            // A position of -1 means there is no comments tab, so the click does
                            // nothing more.
                            if (position == -1) {
                                return;
                            }

                            // Each tab must have a custom view; its selected state is set by hand
                            // so only the comments tab looks selected.
                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                            }
                            // Both the tab and the pager are moved so the strip and the page stay
                            // in step.
                            tabLayout.getTabAt(position).select();
                            viewPager.setCurrentItem(position);

                            Fragment f = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R
                                    .string.comments).toUpperCase());

                            if (f != null && f instanceof CommentsListFragment) {
                                ((CommentsListFragment) f).showKeyboard();
                            }
                        }
                    }
                });
    }

    /**
     * Apply special effects to toolbar: the title, icons and background change as the app bar collapses
     * or expands.
     */
    private void initCollapsingEffects(final boolean permanentTitle) {
        // Clearing the scrims leaves all collapse coloring to the offset listener below.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Without permanentTitle the title starts invisible and only fades in once the bar is
        // fully collapsed.
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0);
        }
        // The expanded state starts with a transparent toolbar and action-panel-colored icons,
        // matching what the listener restores when the bar expands again.
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Listener-local state; isShow records whether the collapsed styling is currently
            // applied.
            int scrollRange = -1;
            boolean isShow = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // With an app bar of 400 px and a toolbar of 100 px, actualHeight is 300; offset 0
                // gives value 0, offset -150 gives 127.5 rounded to 128 and value 127, and offset
                // -300 gives value 255.
                int toolbarHeight = toolbar.getMeasuredHeight();
                float actualHeight = appBarLayout.getMeasuredHeight() - toolbarHeight;
                float percent = ((actualHeight + verticalOffset) / actualHeight) * 255;
                int value = 255 - Math.round(percent);
                Drawable background = fadingBackdrop.getBackground();
                background.setAlpha(value);
                fadingBackdrop.setVisibility(View.GONE);
                scrollRange = appBarLayout.getTotalScrollRange();
                // The bar is fully collapsed when the offset equals minus the total scroll range.
                if (scrollRange + verticalOffset == 0) {
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get()
                                .getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // The flag keeps repeated callbacks at full collapse from restarting the
                        // fade-in animation.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate()
                                    .alpha(1.0f)
                                    .setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get()
                                .getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate()
                                .alpha(0.0f)
                                .setDuration(250);
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init listeners if they weren't initialized before
        initListeners();

        // The key joins "favortie", the controller and getGuid with underscores, so controller
        // "news" and id "42" give "favortie_news_42".
        String favoriteKey = Strings.build(new String[]{"favortie", "_", getController(), "_", getGuid()});
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(favoriteKey));
        }
        // initListeners just ran, so likeClickListener is set; it was given this activity as its
        // OnUserActionLiked callback.
        likeClickListener.getLikesCount();
    }

    /**
     * This override does not call super, so BaseMvpActivity's forwarding to the presenter does not
     * happen for this class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 140 goes to TwitterHelper; every other result is queued on
        // ActivityResultBus.
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, intent);
        } else {
            ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, intent));
        }
    }

    /**
     * Returns the viewPager field, which nothing in this class assigns; callers here null-check
     * it.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Both heights must be explicit pixel values in the layout params; with an app bar of 300 and
     * tabs of 48 the new height is 252.
     */
    protected void hideTabLayout() {
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarHeight = appBarLayout.getLayoutParams().height;
        ViewGroup.LayoutParams newParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                appBarHeight - tabLayoutHeight);
        appBarLayout.setLayoutParams(newParams);
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Waits for the next global layout so the app bar and tab heights are measured before the
     * image size is worked out.
     */
    protected void setBlurredHeaderImage(final String url) {
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the image is requested once per call.
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int tabsHeight;
                    // With more than one tab the tab height is cut from the image and passed as an
                    // offset: a 300 px bar with 48 px tabs gives 252 and 48; with zero or one tab
                    // the full height is used with offset 0.
                    final int drawableHeight = appBarLayout.getLayoutParams().height
                            - (tabsHeight = tabLayout.getTabCount() <= 1 ? 0 : tabLayout.getLayoutParams().height);

                    Glide.with(App.get()).load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return GraphicsHelper.blur(App.get(), toTransform, BLUR_RADIUS,
                                            Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight);
                                }

                                // The url is the transformation's cache id, so cached blurred
                                // results are kept per url.
                                @Override
                                public String getId() {
                                    return url;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource,
                                        GlideAnimation<? super GlideDrawable> animation) {
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    /**
     * Returns itemId, which keys the favorite preference and is given to the share, favorite and
     * like listeners.
     */
    public String getGuid() {
        return itemId;
    }

    public void expandAppbarLayout(boolean expand) {
        appBarLayout.setExpanded(expand, true);
    }

    /**
     * Creates the listeners; it must run before initAppBar for the panel's buttons to get non-null
     * listeners.
     */
    protected void init() {
        initListeners();
    }

    @Override
    public void onLikedSuccess(int totalLikes, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue(totalLikes + "");
            actionLike.setSelected(isLiked);
            // The like counter is hidden at zero likes and shown from one up.
            actionLike.setCounterVisible(totalLikes > 0);
        }
    }

    /**
     * Each listener is built only once, so getGuid and getController must already return their
     * final values on the first call.
     */
    private void initListeners() {
        if (shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(),
                    getShareType(), screen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(),
                    new OnUserActionFavorite() {
                        @Override
                        public void onFavoriteSuccess(boolean isFavorite) {
                            actionFavorite.setSelected(isFavorite);
                        }
                    });
        }

        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * The counter text is the count as a string and is hidden when the count is zero or less.
     */
    public void updateCommentsCount(int count) {
        if (actionComment != null) {
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * Default item type for subclasses that don't override it.
     */
    public int getItemType() {
        return 0;
    }

    /**
     * Default share type passed to OnShareClickListener.
     */
    protected String getShareType() {
        return "app";
    }
}
