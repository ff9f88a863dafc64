/*
 * Shows the detail screen for one video. onCreate sets up the layout, play button and app bar,
 * then getDetail asks DataAccess for the item, with this activity as the callback. onDataReady
 * takes the first row of the returned VideosModel and posts either the inherited error runnable or
 * newsReady to the handler. newsReady fills in the toolbar, header image, like counter, buy button
 * and share values, and builds the info and comments tabs on its first run only. The inherited
 * initialized flag stops later runs from rebuilding the pager. Which action buttons appear depends
 * on config flags and the ShowLikes extra.
 */
package com.zalralor.devpackage.videos;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on inherited members such as confMan, extras, handler, viewPager, tabLayout, buyButton,
 * initialized and the action buttons.
 */
public class VideoDetailActivity extends BaseSocialActivity {

    public static final String TAG = VideoDetailActivity.class.getName();

    /**
     * Set only by newsReady from the loaded row, and read by the app bar click listener when the
     * user taps to play.
     */
    private DataRow item;

    /**
     * Decides whether the like button joins the action panel. onCreate overwrites it from the
     * ShowLikes extra, which defaults to true when absent.
     */
    private boolean showLikes = false;

    /**
     * Builds the buttons in display order: share if sharing is enabled, favorite always, like if
     * showLikes, comment if comments are enabled. For example, with sharing off and the other two
     * on, the panel shows favorite, like, comment.
     */
    @Override
    protected void setUpActionPanel() {
        List<ActionButton> mButtons = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            mButtons.add(actionShare);
        }

        mButtons.add(actionFavorite);

        if (showLikes) {
            mButtons.add(actionLike);
        }

        if (confMan.isCommentFeatureEnabled()) {
            mButtons.add(actionComment);
        }

        actionPanel.setUpActionButtons(mButtons.toArray(new ActionButton[0]));
    }

    /**
     * Kept as fields because trackTabByCaption compares the selected tab's text against them after
     * setupViewPager has filled them.
     */
    private String commentsTabCaption;
    private String infoTabCaption;

    /**
     * newsReady reads this only inside the app bar click listener, so it is not needed until the
     * user taps.
     */
    private VideosHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        showLikes = getIntent().getBooleanExtra("ShowLikes", true);
        GATrackingHelper.trackScreen(GAScreen.VIDEO_DETAIL);
        // Same value that getController returns.
        controller = "VideoDetailViewController";
        init();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(false);
        setPlayButton();
        getDetail();
        helper = new VideosHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The favorite state is stored per controller and guid. For guid "123" the key is
        // "favortie_VideoDetailViewController_123". The guid comes from the intent extras through
        // getGuid.
        String mFavKey = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(mFavKey));
        }
    }

    private void setPlayButton() {
        // The play button is shown, the indicator text uses the content background colour, and the
        // button fill uses the accent colour. The cast assumes the button background is a
        // GradientDrawable.
        findViewById(R.id.play_video).setVisibility(View.VISIBLE);
        ((TextView)(findViewById(R.id.video_indicator))).setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        //Colour inside button
        ((GradientDrawable)(findViewById(R.id.play_video).getBackground())).setColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
    }

    @Override
    protected void onDestroy() {
        // Disables the data runnable, which may still be queued on the handler, before the base
        // class tears the activity down.
        newsReady.setEnabled(false);
        super.onDestroy();
    }

    /**
     * Runs on the handler after onDataReady. Its data field holds the DataRow passed in through
     * setData.
     */
    private final DataReadyRunnable newsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            item = (DataRow) data;

            //set guid
            guid = item.getValue(R.string.K_GUID);

            String description = item.getValue(R.string.K_DESCRIPTION);
            // With an empty likes value the like button is hidden. Otherwise the button shows the
            // value as its counter.
            if (item.getValue(R.string.K_LIKES).isEmpty()) {
                actionLike.setVisibility(View.GONE);
            } else {
                actionLike.setCounterValue(item.getValue(R.string.K_LIKES));
            }

            // index is the formatted creation date. date becomes "<posted> <index>" for the info
            // tab, or stays empty when formatting yields nothing.
            String index = DateUtil.getFormattedDate(item.getValue(R.string.K_CREATED));
            String date = "";
            if (!Utils.isEmpty(index)) {
                date = Strings.build(getString(R.string.posted), " ", index);
            }
            // For this one app id, the posted line is dropped from the info tab. index is still
            // used in the share text below.
            if (ConfigHelper.get().getAppId().equals("93314")) {
                date = "";
            }

            final String title = item.getValue(R.string.K_TITLE);
            setToolbarValue(title);

            final String imageUrl = UrlUtils.getDetailImageUrl(item);
            // The header image takes the place of the thumbnail view.
            thumbnailIV.setVisibility(View.GONE);
            setHeaderImage(imageUrl);
            appBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.playVideo(item);
                }
            });
            // Only the first run builds the pager. Later runs only recreate the buy button, hiding
            // the previous one first so that two are not left visible.
            if (!initialized) {
                setupViewPager(viewPager, WebHelper.constructWebDetail(description), title, date);

                // The Google URL is preferred, and the plain buy URL is used when the Google URL
                // is empty.
                buyButton = setupBuyButton(TextUtils.isEmpty(item.getValue(R.string.K_GOOGLE_URL)) ? item.getValue(R.string.K_BUY_URL) : item.getValue(R.string.K_GOOGLE_URL),
                        R.string.buy_video, GAAction.BUY_VIDEO);
            } else {
                if (buyButton != null) {
                    buyButton.setVisibility(View.GONE);
                }
                buyButton = setupBuyButton(TextUtils.isEmpty(item.getValue(R.string.K_GOOGLE_URL)) ? item.getValue(R.string.K_BUY_URL) : item.getValue(R.string.K_GOOGLE_URL),
                        R.string.buy_video, GAAction.BUY_VIDEO);
            }

            // Builds the share text from whichever parts exist. Date "D" with description "T"
            // gives "D, T", only "T" gives "T", only "D" gives "D", and neither gives "".
            StringBuilder mBuilder = new StringBuilder("");
            if (!Utils.isEmpty(index)) {
                mBuilder.append(index);
                if (!Utils.isEmpty(description)) {
                    mBuilder.append(", ");
                    mBuilder.append(description);
                }
            } else {
                if (!Utils.isEmpty(description)) {
                    mBuilder.append(description);
                }
            }

            shareClickListener.setShareValues(title, mBuilder.toString(), imageUrl, item.getValue(R.string.URL));
            initialized = true;
        }
    };

    @Override
    protected void getDetail() {
        serviceUrl = confMan.getVideosDetailUrl(itemId);
        DataAccess.newInstance().getData(serviceUrl, AppSections.VIDEOS_DETAIL, this);
    }


    @Override
    public String getGuid() {
        // Reads the guid from the intent extras, not from the guid field that newsReady sets. The
        // favorite key and the comments arguments therefore use the intent's value.
        return extras.getString("guid");
    }

    @Override
    public void onDataReady(Object data) {
        // The cast assumes the VIDEOS_DETAIL section always delivers a VideosModel.
        VideosModel model = (VideosModel) data;
        final DataRow mDataRow = model.getFirst();
        newsReady.setData(mDataRow);
        // A model with no first row shows the error path. Otherwise newsReady runs on the handler.
        if (mDataRow == null) {
            handler.post(error);
        } else {
            handler.post(newsReady);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        //Reset the bottom margin of the media player
        handler.postDelayed(() -> {
            MediaPlayerLayout mMediaPlayerLayout = (MediaPlayerLayout) VideoDetailActivity.this.findViewById(R.id.media_player);
            if (mMediaPlayerLayout == null) {
                return;
            }
            ViewGroup.LayoutParams mParams = mMediaPlayerLayout.getLayoutParams();
            // Only margin-capable layout params can take the margin. Other param types are left
            // untouched.
            if (mParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) mParams).setMargins(0, 0, 0, Utils.pix(0));
                L.e("ViewGroup.MarginLayoutParams ", "0");
                mMediaPlayerLayout.requestLayout();
            }
        }, 800);
    }

    /**
     * Info is always page 0, and comments is page 1 only when the comment feature is on. Custom
     * tab views are attached by index, so they must follow the same order and the same config
     * check as the adapter.
     */
    private void setupViewPager(final ViewPager viewPager, String detail, String title, String date) {
        viewPager.removeAllViews();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        commentsTabCaption = getString(R.string.comments).toUpperCase();
        infoTabCaption = getString(R.string.info).toUpperCase();

        adapter.addFragment(WebBasedFragment.newInstance(detail, false, title, date, null), infoTabCaption);

        if (confMan.isCommentFeatureEnabled()) {
            CommentsListFragment commentsFragment = new CommentsListFragment();
            // The activity's own extras bundle gets these keys and is handed to the comments
            // fragment as its arguments. The fragment therefore also sees every other intent
            // extra.
            extras.putSerializable("comment_type", getCommentType());
            extras.putSerializable("itemId", getGuid());
            extras.putSerializable("controller", getController());
            commentsFragment.setArguments(extras);
            adapter.addFragment(commentsFragment, commentsTabCaption);
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator is made transparent, and selection is shown by the custom tab views
        // instead, with info pre-selected.
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        final View infoView = ViewBuilder.setUpTabView(infoTabCaption, null, context);
        infoView.setSelected(true);
        tabLayout.getTabAt(0).setCustomView(infoView);

        if (confMan.isCommentFeatureEnabled()) {
            final View commentsView = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
            tabLayout.getTabAt(1).setCustomView(commentsView);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the screen by tab caption. If the page implements CatchMediaPlayer, it is
                // told to catch up, with true only when that page is the comments fragment.
                String caption = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(caption);
                if (adapter.getItem(position) instanceof CatchMediaPlayer) {
                    ((CatchMediaPlayer) adapter.getItem(position))
                            .catchUpMediaPlayer(adapter.getItem(position) instanceof CommentsListFragment);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // With comments disabled there is a single tab, so the tab strip is hidden.
        if (tabLayout.getTabCount() <= 1) {
            hideTabLayout();
        }
        //set padding zero for tablayout
        tabLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Both captions are upper-cased in setupViewPager, so the tab text matches them exactly. Any
     * other caption tracks nothing.
     */
    private void trackTabByCaption(String caption) {
        if (infoTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.VIDEO_DETAIL_INFO_TAB);
        } else if (commentsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.VIDEO_DETAIL_COMMENTS_TAB);
        }
    }

    @Override
    public String getCommentType() {
        return "video";
    }

    /**
     * Also part of the favorite preference key and passed to the comments fragment as
     * "controller".
     */
    @Override
    public String getController() {
        return "VideoDetailViewController";
    }

    @Override
    protected String getShareType() {
        return "video";
    }
}
