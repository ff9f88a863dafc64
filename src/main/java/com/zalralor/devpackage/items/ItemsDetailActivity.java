/*
 * Shows one item's detail screen. onCreate reads the layout and requests the item from the detail
 * service, and DataAccess hands the result back through onDataReady. That method posts itemReady
 * to the handler, which fills the header, the share values and the buy button, and on its first
 * run builds the tab pager. The controller string, taken from the intent extras or derived from
 * itemType, picks the info fragment, the analytics screens and whether a buy button can appear.
 * onDestroy turns itemReady off so that a late response is not applied.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseLinksListActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.locations.BookInfoListFragment;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class ItemsDetailActivity extends BaseSocialActivity {

    public static final String TAG = ItemsDetailActivity.class.getName();

    private DataRow item;
    private ItemsModel model;
    private String title = "";
    private String subtext;
    private int itemType;
    private String infoTabCaption;
    private String commentsTabCaption;
    /**
     * Stays true when no info tab is added, leaving the comments list as the only page;
     * onResumeFragments then skips the margin reset.
     */
    private Boolean isCommentsFragmentSingle = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        init();
        // Must be assigned before getDetail, because itemReady later passes this field to
        // setupViewPager.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(isSimpleInfoActivity());
        getDetail();
    }

    @Override
    protected void onDestroy() {
        // A response can still be posted to the handler after the activity is gone, so the
        // runnable is disabled before teardown.
        itemReady.setEnabled(false);
        super.onDestroy();
    }

    /**
     * Builds at most two tabs: an optional info tab at index 0, then an optional comments tab at
     * index 0 or 1. For example, a speaker with an empty webContent and comments enabled gets a
     * single comments tab at 0, and the tab bar is hidden.
     */
    private void setupViewPager(final ViewPager viewPager, String webContent) {
        viewPager.setOffscreenPageLimit(2);
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        commentsTabCaption = getString(R.string.comments).toUpperCase();
        infoTabCaption = getString(R.string.info).toUpperCase();

        // Book items always get the extras-based info list, even when webContent is empty; other
        // controllers get an info tab only when there is HTML to show.
        if (controller.equals("ItemDetailViewController")){
            adapter.addFragment(BookInfoListFragment.newInstance(item), infoTabCaption);
            isCommentsFragmentSingle = false;
        } else if (!TextUtils.isEmpty(webContent)) {
            adapter.addFragment(WebBasedFragment.newInstance(webContent, false), infoTabCaption);
            isCommentsFragmentSingle = false;
        }

        // This condition must match the one below, or setCustomView would look up a comments tab
        // that was never added.
        if (confMan.isCommentFeatureEnabled() && (!isSimpleInfoActivity() || hasSocial())) {
            Fragment newFragment = new CommentsListFragment();
            // The comment parameters are written into the activity's own extras bundle, and that
            // same bundle becomes the fragment's arguments.
            extras.putSerializable("comment_type", getCommentType());
            extras.putSerializable("itemId", getGuid());
            extras.putSerializable("controller", getController());
            newFragment.setArguments(extras);
            adapter.addFragment(newFragment, commentsTabCaption);
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        // The two custom tab views are built here but only attached below, where they replace the
        // default tab titles.
        View infoTab = ViewBuilder.setUpTabView(infoTabCaption, null, context);
        View commentsTab = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
        infoTab.setSelected(true);

        int commentsTabPosition;

        // This is true exactly when neither branch above added an info tab, so the comments tab
        // then sits at index 0.
        if (TextUtils.isEmpty(webContent) && !controller.equals("ItemDetailViewController")){
            commentsTabPosition = 0;
        } else {
            tabLayout.getTabAt(0).setCustomView(infoTab);
            commentsTabPosition = 1;
        }

        if (confMan.isCommentFeatureEnabled() && (!isSimpleInfoActivity() || hasSocial())) {
            tabLayout.getTabAt(commentsTabPosition).setCustomView(commentsTab);
        }

        // With one tab or none, the tab strip would add nothing, so it is hidden.
        if (tabLayout.getTabCount() <= 1) {
            hideTabLayout();
        }

        // Records the info screen for the page shown at start; later switches are tracked in
        // onPageSelected.
        trackInfoTab();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Tracks by caption rather than index, because the comments tab's index depends on
                // whether an info tab exists.
                final String caption = tabLayout.getTabAt(arg0).getText().toString();
                trackTabByCaption(caption);

                // The flag passed is true only when the newly selected page is the comments list.
                if (adapter.getItem(arg0) instanceof CatchMediaPlayer){
                    ((CatchMediaPlayer)adapter.getItem(arg0)).catchUpMediaPlayer(adapter.getItem(arg0) instanceof CommentsListFragment);
                }
            }
        });
        tabLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Reset the media player's bottom margin once the layout has settled
        handler.postDelayed(() -> {
            MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) findViewById(R.id.media_player);
            if (mediaPlayerLayout == null) return;
            // When only the comments page exists, the margin is left as it is; the delay is 4 *
            // 200 = 800 ms.
            if (isCommentsFragmentSingle) return;
            ViewGroup.LayoutParams layoutParams = mediaPlayerLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.setMargins(0,0,0,Utils.pix(0));
                L.e("ViewGroup.MarginLayoutParams ", "0");
                mediaPlayerLayout.requestLayout();
            }
        }, 4 * 200L);

    }

    /**
     * Compares against the upper-cased captions stored in setupViewPager; comments-tab views for
     * controllers other than the three listed are not tracked.
     */
    private void trackTabByCaption(String caption){
        if (infoTabCaption.equals(caption)){
            trackInfoTab();
        } else if (commentsTabCaption.equals(caption)){
            if (controller.equals("SpeakersDetailViewController")){
                GATrackingHelper.trackScreen(GAScreen.PERSONAL_INFO_COMMENTS_TAB);
            } else if (controller.equals("DirectoryDetailViewController")){
                GATrackingHelper.trackScreen(GAScreen.DIRECTORY_INFO_COMMENTS_TAB);
            } else if (controller.equals("ItemDetailViewController")){
                GATrackingHelper.trackScreen(GAScreen.BOOK_INFO_COMMENTS_TAB);
            }
        }
    }

    private void trackInfoTab(){
        if (controller.equals("SpeakersDetailViewController")){
            GATrackingHelper.trackScreen(GAScreen.PERSONAL_INFO_INFO_TAB);
        } else if (controller.equals("DirectoryDetailViewController")){
            GATrackingHelper.trackScreen(GAScreen.DIRECTORY_INFO_INFO_TAB);
        } else if (controller.equals("ItemDetailViewController")){
            GATrackingHelper.trackScreen(GAScreen.BOOK_INFO_INFO_TAB);
        }
    }

    @Override
    protected void processExtras() {
        super.processExtras();
        if (extras != null) {
            // getInt yields 0 when the key is absent, and getController's default branch maps 0 to
            // the book controller.
            itemType = extras.getInt("itemType");
            controller = extras.getString("controller");
        }
        // With no controller in the extras, one is derived from itemType.
        if (TextUtils.isEmpty(controller)) {
            controller = getController();
        }
    }

    @Override
    protected void getDetail() {
        serviceUrl = confMan.getItemsDetailUrl(itemId);
        final DataAccess dataAccess = DataAccess.newInstance();
        // Passes this activity as the callback, so the fetched model arrives in onDataReady.
        dataAccess.getData(serviceUrl, AppSections.ITEMS_DETAIL, this);
    }

    @Override
    public void onDataReady(Object data) {
        // Handing the data to itemReady and posting it makes execute run on the handler's looper
        // instead of on the callback's thread.
        itemReady.setData(data);
        handler.post(itemReady);
    }

    private DataReadyRunnable itemReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            ItemsDetailActivity.this.model = (ItemsModel) data;
            // Only the first parsed row is shown; any further rows in the model are ignored here.
            ItemsDetailActivity.this.item = ItemsDetailActivity.this.model.getFirst();
            commentType = "item";
            title = item.getValue(R.string.K_TITLE);
            subtext = item.getValue(R.string.K_SUBTEXT);
            if (!isSimpleInfoActivity()) {
                titleTV.setText(title);
                titleTV.setMaxLines(2);
            }
            setToolbarValue(title);

            // In simple-info mode the subtext is hidden even when present, and the title label is
            // not set.
            if (Utils.isEmpty(subtext) || isSimpleInfoActivity()) {
                descriptionTV.setVisibility(View.GONE);
            } else {
                descriptionTV.setText(subtext);
                descriptionTV.setMaxLines(3);
            }

            imageUrl = item.getValue(R.string.K_IMG);
            // Without an image both image views are hidden; in simple-info mode only the thumbnail
            // is hidden, and the blurred header still loads.
            if (Utils.isEmpty(imageUrl)) {
                thumbnailIV.setVisibility(View.GONE);
                backgroundIV.setVisibility(View.GONE);
            } else {
                if (isSimpleInfoActivity()) {
                    thumbnailIV.setVisibility(View.GONE);
                } else {
                    Glide.with(ItemsDetailActivity.this).load(imageUrl).asBitmap().centerCrop().skipMemoryCache(false).error(Utils.getPlaceholderId()).diskCacheStrategy(DiskCacheStrategy.ALL).listener(shareClickListener.getShareImageRequestListener()).into(thumbnailIV);
                }
                setBlurredHeaderImage(imageUrl);
            }

            String descriptionAll;

            // Builds the share text. Books use the "Description" extra and fall back to "Excerpt";
            // other items join the subtext and the plain description, so "A" and "B" give "A, B",
            // and an empty subtext with "B" gives "B".
            if (item.getChildren(R.string.K_EXTRAS).size() > 0 && controller.equals("ItemDetailViewController")) {
                descriptionAll = BookInfoListFragment.getValueForExtraSection("Description", "body", (ArrayList<DataRow>) item.getChildren(R.string.K_EXTRAS));
                if (Utils.isEmpty(descriptionAll))
                    descriptionAll = BookInfoListFragment.getValueForExtraSection("Excerpt", "body", (ArrayList<DataRow>) item.getChildren(R.string.K_EXTRAS));
            } else {
                descriptionAll = item.getValue(R.string.DESCRIPTION_NO_HTML);
                StringBuilder content = new StringBuilder("");
                if (!Utils.isEmpty(subtext)) {
                    content.append(subtext);
                    if (!Utils.isEmpty(descriptionAll)) {
                        content.append(", ").append(descriptionAll);
                    }
                } else if (!Utils.isEmpty(descriptionAll)){
                    content.append(descriptionAll);
                }
                descriptionAll = content.toString();
            }

            shareClickListener.setShareValues(title, descriptionAll, imageUrl, null);

            // The pager is built only on the first delivery; later deliveries hide the previous
            // buy button and add a new one.
            if (!initialized) {
                String content = "";
                // When there is no HTML description, content stays empty, so for non-book
                // controllers no info tab is created.
                if (!TextUtils.isEmpty(item.getValue(R.string.K_DESCRIPTION))) {
                    content = Utils.isNetworkUp() ? WebHelper.constructWebDetail(item.getValue(R.string.K_DESCRIPTION)) : WebHelper.constructOfflineWebDetail(item.getValue(R.string.K_DESCRIPTION));
                }
                setupViewPager(viewPager, content);
                buyButton = setupBuyButton();
            } else {
                if (buyButton != null) {
                    buyButton.setVisibility(View.GONE);
                }
                buyButton = setupBuyButton();
            }
            initialized = true;
        }
    };

    /**
     * Returns the extras gathered from every parsed item; model is null until the first delivery.
     */
    protected List<DataRow> getExtras(){
        return model.getExtras();
    }

    /**
     * Returns a toolbar button only for book items whose extras hold a "Buy" section with a
     * non-empty id; in every other case it returns null.
     */
    public View setupBuyButton() {

        if (controller.equals("ItemDetailViewController")) {
            if (item != null && !Utils.isEmpty(item.getChildren(R.string.K_EXTRAS))) {
                final String id = BookInfoListFragment.getValueForExtraSection("Buy", "id", (ArrayList<DataRow>) item.getChildren(R.string.K_EXTRAS));
                if (!Utils.isEmpty(id)) {
                    View button = addTextButtonToToolBar(R.string.buy, true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Buying needs the network, so offline taps show a toast and do
                            // nothing else.
                            if (!Utils.isNetworkUp()) {
                                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                                return;
                            }

                            GATrackingHelper.trackBuyEvent(GAAction.BUY_BOOK);

                            // Opens the links list for the buy id, titled with the buy caption.
                            Intent i = new Intent(ItemsDetailActivity.this, BaseLinksListActivity.class);
                            i.putExtra("data", id);
                            i.putExtra("title", getString(R.string.buy));
                            startActivity(i);
                        }

                    });
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Derives the controller from itemType when none is set and keeps it in the field. Type 5
     * gives the speaker controller and 6 the directory controller; 1 and any other value give the
     * book controller.
     */
    @Override
    public String getController() {
        if (TextUtils.isEmpty(controller)) {
            switch (itemType) {
                case 1:
                    controller = "ItemDetailViewController";
                    break;
                case 5:
                    controller = "SpeakersDetailViewController";
                    break;
                case 6:
                    controller = "DirectoryDetailViewController";
                    break;
                default:
                    controller = "ItemDetailViewController";
            }
        }
        return controller;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    protected String getShareType() {
        return "item";
    }
}
