/*
 * Shows a single news item. It fetches the item by guid and fills the toolbar, title, posted date
 * and header image, then builds a pager with the article rendered as HTML plus a comments tab when
 * comments are enabled. onCreate calls init, sets up the app bar and ads, then getNews. The result
 * reaches onDataReady, which posts either the error runnable or newsReady to the handler.
 * newsReady refreshes the views and share values on every result but builds the pager only the
 * first time.
 */
package com.zalralor.devpackage.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.NewsModel.NewsTypes;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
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

public class NewsDetailActivity extends BaseSocialActivity {

    public static final String TAG = NewsDetailActivity.class.getName();

    private DataRow item;
    private Boolean isCommentsFragmentSingle = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL);

        init();
        // The pager must be found before the data arrives, because newsReady builds it.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(false);
        initAdNetwork();
        requestAd();
        getNews();
    }
    @Override
    protected void onDestroy() {

        // Disables the pending runnable before teardown.
        newsReady.setEnabled(false);

        super.onDestroy();
    }
    private void getNews() {
        // The detail URL is built from the guid passed in the launching extras.
        serviceUrl = confMan.getNewsDetailUrl(getGuid());
        DataAccess dataAccess = DataAccess.newInstance();
        dataAccess.getData(serviceUrl, AppSections.NEWS_DETAIL, this);
    }

    /**
     * Empty; loading goes through getNews instead.
     */
    @Override
    protected void getDetail() {

    }

    @Override
    protected String getShareType() {
        return "news";
    }

    @Override
    public String getCommentType() {
        // Resolves the type in order: the launching extras, then the type read from the loaded
        // item, then the string form of official.
        String newsType = extras.getString("newsType");
        if (TextUtils.isEmpty(newsType)) {
            newsType = commentType;
        }
        if (TextUtils.isEmpty(newsType)) {
            newsType = NewsTypes.official + "";
        }
        return newsType;
    }

    @Override
    public String getController() {
        return "NewsDetailViewController";
    }

    @Override
    public String getGuid() {
        return extras.getString("guid");
    }

    /**
     * A single runnable reused for every result; setData replaces its data before each post.
     */
    private final DataReadyRunnable newsReady = new DataReadyRunnable() {
        @Override
        public void execute() {

            item = (DataRow) data;
            // Stored so getCommentType can use the item's type when the extras lack one.
            commentType = item.getValue(R.string.K_TYPE);
            guid = item.getValue(R.string.K_GUID);
            final String fullPost = item.getValue(R.string.K_FULLPOST);
            final String title = item.getValue(R.string.K_TITLE);

            String pubDate = item.getValue(R.string.K_PUB_DATE);
            // Builds "posted", a space and the formatted date, or an empty string when the item
            // has no publish date.
            final String posted = !Utils.isEmpty(pubDate) ? Strings.build(getString(R.string.posted)," ",DateUtil.getFormattedDate(pubDate)) : "";

            setToolbarValue(title);
            titleTV.setText(title);
            descriptionTV.setText(posted);

            imageUrl = UrlUtils.getDetailImageUrl(item);

            // The thumbnail is hidden when the item has no image.
            if (Utils.isEmpty(imageUrl)) {
                thumbnailIV.setVisibility(View.GONE);
            } else {

                // The share listener receives the image load result so sharing can use the image.
                Glide.with(NewsDetailActivity.this).load(imageUrl).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).listener(shareClickListener.getShareImageRequestListener()).into(thumbnailIV);
                setBlurredHeaderImage(imageUrl);
            }

            // The pager is built only once; later results update only the header fields and share
            // values.
            if (!initialized) {

                String content = WebHelper.constructWebDetail(fullPost, "htmltemplates/news_detail.html");

                // Links are wrapped only for twitter items that produced content.
                if (NewsTypes.twitter.name().equals(commentType) && !TextUtils.isEmpty(content)) {
                    content = WebHelper.wrapLinks(content);
                }

                setupViewPager(viewPager, content);

            }

            // Share values are refreshed on every result, so they always match the latest item.
            shareClickListener.setShareValues(title, item.getValue(R.string.K_DESCRIPTION), imageUrl, null);
            initialized = true;

        }
    };

    @Override
    public void onDataReady(Object data) {

        // The data must be a NewsModel or the cast throws; a null first row posts the error
        // runnable instead.
        DataRow row = ((NewsModel) data).getFirst();
        newsReady.setData(row);

        if (null == row) {
            handler.post(this.error);
        } else {
            handler.post(newsReady);
        }
    }

    private void setupViewPager(ViewPager viewPager, String fullPost) {

        viewPager.removeAllViews();
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        //article fragment
        String articleTitle = getString(R.string.article);
        // The article is always tab 0, which the tab tracking below relies on.
        adapter.addFragment(WebBasedFragment.newInstance(fullPost, false), articleTitle.toUpperCase());

        isCommentsFragmentSingle = false;
        if (confMan.isCommentFeatureEnabled()) {
            CommentsListFragment commentsListFragment = new CommentsListFragment();
            // The activity's own extras bundle gets these keys and is then passed as the
            // fragment's arguments.
            extras.putSerializable("comment_type", getCommentType());
            extras.putSerializable("itemId", getGuid());
            extras.putSerializable("controller", getController());
            commentsListFragment.setArguments(extras);
            adapter.addFragment(commentsListFragment, getString(R.string.comments).toUpperCase());
        }
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // hide the selected tab indicator line
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        View view = ViewBuilder.setUpTabView(articleTitle.toUpperCase(), null, context);
        // Built even when comments are off, but attached only when a second tab exists.
        View view1 = ViewBuilder.setUpTabView(getString(R.string.comments).toUpperCase(), null, context);

        view.setSelected(true);//select the first tab
        tabLayout.getTabAt(0).setCustomView(view);
        if (confMan.isCommentFeatureEnabled()) {
            tabLayout.getTabAt(1).setCustomView(view1);
        }
        //tab track
        GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL_ARTICLE_TAB);
        tabLayout.setPadding(0, 0, 0, 0);//clear tab layout padding

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is always the article; position 1 exists only when comments are
                // enabled.
                if (position == 0) {
                    GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL_ARTICLE_TAB);
                }
                if (position == 1) {
                    GATrackingHelper.trackScreen(GAScreen.NEWS_DETAIL_COMMENTS_TAB);
                }
                // The flag passed is true only when the selected page is the comments fragment.
                if (adapter.getItem(position) instanceof CatchMediaPlayer) {
                    ((CatchMediaPlayer) adapter.getItem(position)).catchUpMediaPlayer(adapter.getItem(position) instanceof CommentsListFragment);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With comments disabled only the article tab exists, so the tab row is hidden.
        if (tabLayout.getTabCount() <= 1) {//hide the tab layout if have only one tab
            hideTabLayout();
        }

    }


    /**
     * resets the media player's bottom margin shortly after fragments resume
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs 800 ms after fragments resume, setting the left, top and right margins to 0 and the
        // bottom margin to Utils.pix(0).
        handler.postDelayed(() -> {
            MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) NewsDetailActivity.this.findViewById(R.id.media_player);
            // Returns when the current layout has no media player view.
            if (mediaPlayerLayout == null) {
                return;
            }
            ViewGroup.LayoutParams viewLayoutParams = mediaPlayerLayout.getLayoutParams();
            // Only layout params that support margins can be changed.
            if (viewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                int bottomMargin = 0;
                ((ViewGroup.MarginLayoutParams) viewLayoutParams).setMargins(0,0,0, Utils.pix(bottomMargin));
                L.e("ViewGroup.MarginLayoutParams " ,bottomMargin + "");
                mediaPlayerLayout.requestLayout();
            }

        }, 800);
    }
}
