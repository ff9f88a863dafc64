/*
 * Shows one music track: getDetail requests the track by itemId, onDataReady posts the first row
 * of the reply to detailDataReady on handler, and that runnable fills the header, shares values,
 * starts or resumes playback and builds the tabs. A locked track instead opens
 * ContentUnlockActivity and closes this screen. While the activity is resumed, the media player
 * layout can report a different item id; the listener then updates itemId and calls getDetail
 * again, and the runnable tears down and rebuilds the tabs and buy button for the new track. The
 * tabs (comments, lyrics, notes) appear only when their feature or text exists, and their
 * selection is reported to analytics by caption.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseTextFragment;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class MusicDetailActivity extends BaseSocialActivity
{
	private MediaPlayerHelper mediaPlayerHelper;
    /**
     * Replaced on every delivery; setupViewPager reads its lyrics and description, and the reload
     * listener compares its guid.
     */
    private DataRow selectedTrack;
    private String commentsTabCaption;
    private String lyricsTabCaption;
    private String notesTabCaption;

	private DataReadyRunnable detailDataReady = new DataReadyRunnable()
	{
	    @Override
		public void execute()
		{
            selectedTrack = (DataRow)data;

            // Locked tracks never show details: the unlock screen is started and this activity
            // finishes right away.
            if (isLocked(selectedTrack)) {
                handleLockedItem(selectedTrack);
                finish();
                return;
            }

            commentType = "music";
            final String title = selectedTrack.getValue(R.string.K_TITLE);
            titleTV.setText(title);
            setToolbarValue(title);

            String artist = selectedTrack.getValue(R.string.K_ARTIST);
            if(Utils.isEmpty(artist)){
                descriptionTV.setVisibility(View.GONE);
            }else{
                descriptionTV.setVisibility(View.VISIBLE);
                ViewBuilder.setBoldText(descriptionTV, artist);
            }

            String album = selectedTrack.getValue(R.string.K_ALBUM);
            if(Utils.isEmpty(album)){
                additionalInfoTV.setVisibility(View.GONE);
            }else{
                additionalInfoTV.setVisibility(View.VISIBLE);
                additionalInfoTV.setText(album);
            }

            // With no detail image URL, the thumbnail is hidden and the blurred header is not set;
            // shareClickListener then gets an empty image value.
            imageUrl = UrlUtils.getDetailImageUrl(selectedTrack);
            if(Utils.isEmpty(imageUrl)){
                thumbnailIV.setVisibility(View.GONE);
            }else {
                thumbnailIV.setVisibility(View.VISIBLE);
                Glide.with(MusicDetailActivity.this)
                        .load(imageUrl)
                        .asBitmap()
                        .centerCrop()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(shareClickListener.getShareImageRequestListener())
                        .into(thumbnailIV);
                setBlurredHeaderImage(imageUrl);
            }


            shareClickListener.setShareValues(title, album, imageUrl, selectedTrack.getValue(R.string.K_7DIGITAL_URL));

            String guid = selectedTrack.getValue(R.string.K_GUID);
			if (!Utils.isEmpty(guid))
			{
				//resume the stream if this track is already the active one, otherwise start streaming it
				if (mediaPlayerHelper.isStreamAlreadyPlaying(guid))
				{
					// A track that is already the active stream is resumed only when paused, so
					// reopening a playing track does not toggle it off.
					if (!mediaPlayerHelper.isPlaying())
					{
						mediaPlayerHelper.togglePlay();
						GATrackingHelper.trackPlayTrack();
					}
				}
				else
				{
					String streamUrl = selectedTrack.getValue(R.string.K_MUSIC_URL);
					if (!Utils.isEmpty(streamUrl))
					{
						// The player receives a one-item list holding just this track; a track
						// with no stream URL starts nothing.
						List<DataRow> mediaRowList = new ArrayList<>();
						mediaRowList.add(selectedTrack);
						mediaPlayerHelper.startStreamingList(mediaRowList);

						GATrackingHelper.trackPlayTrack();
					}
				}
			}

			if(!initialized) {
				setupViewPager(viewPager);
				buyButton = setupBuyButton(selectedTrack.getValue(R.string.K_7DIGITAL_URL), R.string.buy_track, GAAction.BUY_TRACK);
			}else{
				// On a reload, the old buy button is hidden and a fresh one is made from the new
				// track's link.
				if (buyButton != null) {
					buyButton.setVisibility(View.GONE);
				}
				TabPagerAdapter oldPages = (TabPagerAdapter) viewPager.getAdapter();
				viewPager.setAdapter(null);
				FragmentTransaction oldTabs = getSupportFragmentManager().beginTransaction();
				// Every old page fragment is removed from the fragment manager, and commitNow
				// applies this synchronously, before new fragments are added for the new track.
				for (int i = 0; i < oldPages.getCount(); i++) oldTabs.remove(oldPages.getItem(i));
				oldTabs.commitNow();
				setupViewPager(viewPager);
				buyButton = setupBuyButton(selectedTrack.getValue(R.string.K_7DIGITAL_URL), R.string.buy_track, GAAction.BUY_TRACK);
			}
            initialized = true;
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		GATrackingHelper.trackScreen(GAScreen.TRACK_INFO);
		mediaPlayerHelper = new MediaPlayerHelper();
		init();

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		initAppBar(false);
		getDetail();
	}

	@Override
	protected void onDestroy() {
		detailDataReady.setEnabled(false);
		getMediaplayerLayout().removeReloadDataListener();
		super.onDestroy();									
	}

	@Override
	protected void getDetail()
	{
		serviceUrl = confMan.getMusicDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.MUSIC_DETAIL, this);
	}

	@Override
	public void onDataReady(Object data)
	{
		MusicModel model = (MusicModel)data;
        // A reply with no first row posts nothing, so the screen keeps whatever it showed before.
        DataRow mRow = model.getFirst();
		detailDataReady.setData(mRow);
		if(mRow != null){
			handler.post(detailDataReady);
		}
	}

    private void handleLockedItem(DataRow detailRow) {

        String minRequired = detailRow.getValue("unlock_method");

        // A missing unlock_method falls back to "qr" as the lock type passed to the unlock screen.
        if (Utils.isEmpty(minRequired)) {
            minRequired = "qr";
        }

        Intent unlockIntent = new Intent(this, ContentUnlockActivity.class);
        populateIntent(unlockIntent, detailRow, minRequired);
        unlockIntent.putExtra("dataRow", detailRow);
        // The result for request code 214 is only passed to the base class.
        startActivityForResult(unlockIntent, 214);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void populateIntent(Intent unlockIntent, DataRow detailRow, String minRequired) {
        unlockIntent.putExtra("guid", detailRow.getValue("guid"));
        unlockIntent.putExtra("title", detailRow.getValue("title"));
        unlockIntent.putExtra("subtitle", detailRow.getValue("album"));
        unlockIntent.putExtra("description", detailRow.getValue("artist"));
        unlockIntent.putExtra("image", UrlUtils.getListImageUrl(detailRow));
        unlockIntent.putExtra("groupId", detailRow.getValue("unlock_group_id"));
        unlockIntent.putExtra("lockType", minRequired);
        unlockIntent.putExtra("section", AppSections.MUSIC);
    }

	public boolean isLocked(DataRow row) {
		// Locked means the stored state is 1 and the unlock method is "share" or "e4m". For
		// example, a row with hidden "0" has state 0, so it is never locked.
		return getState(row) == 1 && ("share".equals(row.getValue(R.string.K_UNLOCK_METHOD)) || "e4m".equals(row.getValue(R.string.K_UNLOCK_METHOD)));
	}

    private int getState(DataRow row) {
        ContentManager db = ContentManager.newInstance();
        String itemId = row.getValue("guid");
        // A non-numeric guid is looked up as "0".
        if (!Utils.isNumeric(itemId)) {
            itemId = "0";
        }

        String hidden = row.getValue("hidden");
        // Only rows with a non-empty hidden value other than "0" query ContentManager; the rest
        // report state 0.
        if (!Utils.isEmpty(hidden) && !"0".equals(hidden)) {
            return db.getItemState(itemId, row.getValue("unlock_group_id"), AppSections.MUSIC, hidden);
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    private void setupViewPager(ViewPager viewPager) {
        commentsTabCaption = getString(R.string.comments).toUpperCase();
        lyricsTabCaption = getString(R.string.lyrics).toUpperCase();
        notesTabCaption = getString(R.string.notes).toUpperCase();

        // Counts the tabs added; if the final count is 1 or less, the tab layout is hidden.
        int counter = 0;
        // A limit of 3 keeps every possible tab page alive when swiping between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if (confMan.isCommentFeatureEnabled()) {
            CommentsListFragment commentsListFragment = new CommentsListFragment();
            // The shared extras bundle gets the comment type, guid and controller before it
            // becomes the comments fragment's arguments.
            extras.putSerializable("comment_type", getCommentType());
            extras.putSerializable("itemId", getGuid());
            extras.putSerializable("controller", getController());
            commentsListFragment.setArguments(extras);
            adapter.addFragment(commentsListFragment, commentsTabCaption);
            ++counter;
        }

        String lyrics = selectedTrack.getValue(R.string.K_LYRICS);
        if(!Utils.isEmpty(lyrics)){
            adapter.addFragment(BaseTextFragment.newInstance(lyrics), lyricsTabCaption);
            ++counter;
        }
        String notes = selectedTrack.getValue(R.string.K_DESCRIPTION);
        if(!Utils.isEmpty(notes)){
            adapter.addFragment(BaseTextFragment.newInstance(notes), notesTabCaption);
            ++counter;
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        View commentsTabView =  ViewBuilder.setUpTabView(commentsTabCaption, null, context);
        View lyricsTabView =  ViewBuilder.setUpTabView(lyricsTabCaption, null, context);
        View notesTabView =  ViewBuilder.setUpTabView(notesTabCaption, null, context);
        final int finalCount = counter;

        commentsTabView.setSelected(true);
        // Custom views follow the order in which the tabs were added. For example, with comments
        // on, no lyrics and some notes, comments go to tab 0 and notes to tab 1; with comments off
        // and both texts present, lyrics go to 0 and notes to 1.
        if(confMan.isCommentFeatureEnabled()) {
            tabLayout.getTabAt(0).setCustomView(commentsTabView);
            if (!Utils.isEmpty(lyrics)) {
                counter = 1;
                tabLayout.getTabAt(counter).setCustomView(lyricsTabView);
                ++counter;
            } else {
                counter = 1;
            }
            if (!Utils.isEmpty(notes)) {
                tabLayout.getTabAt(counter).setCustomView(notesTabView);
                ++counter;
            }
        }else{
            if (!Utils.isEmpty(lyrics)) {
                counter = 0;
                tabLayout.getTabAt(counter).setCustomView(lyricsTabView);
                ++counter;
            } else {
                counter = 0;
            }
            if (!Utils.isEmpty(notes)) {
                tabLayout.getTabAt(counter).setCustomView(notesTabView);
                ++counter;
            }
        }
        // The first tab is tracked once here, since no page-change event fires for the initial
        // page.
        if(counter > 0) {
            trackTabByCaption(tabLayout.getTabAt(0).getText().toString());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageSelected(int position) {
                String tabCaption = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(tabCaption);
                // Pages that implement CatchMediaPlayer are told to catch up, with true passed
                // only when the page is the comments fragment.
                if(adapter.getItem(position) instanceof CatchMediaPlayer){
                    ((CatchMediaPlayer)(adapter.getItem(position))).catchUpMediaPlayer(adapter.getItem(position) instanceof CommentsListFragment);
                }
            }
        });

        if(finalCount <= 1){
            hideTabLayout();
        }
        tabLayout.setPadding(0, 0, 0, 0);
    }

    private void trackTabByCaption(String caption) {
        if (notesTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.TRACK_INFO_NOTES_TAB);
        } else if (commentsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.TRACK_INFO_COMMENTS_TAB);
        } else if (lyricsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.TRACK_INFO_LYRICS_TAB);
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the player reports an id other than the shown track's guid. The
		// intent's guid is updated too, so later reads of the intent see the new track.
		getMediaplayerLayout().setReloadDataListener(itemId -> {
			if (selectedTrack != null && selectedTrack.getValue(R.string.K_GUID).equals(itemId)) {
				return;
			}
			MusicDetailActivity.this.itemId = itemId;
			getIntent().putExtra("guid", itemId);
			getDetail();
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener exists only while the activity is resumed; onDestroy removes it again as
		// well.
		getMediaplayerLayout().removeReloadDataListener();
	}

	@Override
	public String getController()
	{
		return "MusicDetailViewController";
	}

	@Override
	protected String getShareType() {
		return "track";
	}
}
