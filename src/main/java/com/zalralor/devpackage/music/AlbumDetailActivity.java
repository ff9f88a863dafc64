/*
 * Shows one album's detail screen from intent extras: header texts, cover image, share data and a
 * buy button. Below these is a tabbed pager with tracks, an optional info page and optional
 * comments. onCreate runs init, finds the pager and sets up the app bar before calling setValues.
 * The inherited initialized flag means the pager is built only on the first setValues call; later
 * calls only replace the buy button. Page changes report the selected tab to analytics and let
 * media-player fragments catch up.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * 1 - Tracks<br/>
 * 2 - Info<br/>
 * 3 - Comments
 * 
 */
public class AlbumDetailActivity extends BaseSocialActivity {

    private String tracksTabCaption;
    private String infoTabCaption;
    private String commentsTabCaption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO);
        setContentView(R.layout.activity_detail);
        init();
        viewPager = findViewById(R.id.viewpager);
        initAppBar(false);
        setValues();
    }

    public void setValues() {
    	String title = getIntent().getStringExtra("title");
        titleTV.setText(title);
        setToolbarValue(title);
        // The subtitle text comes from the record_label extra, and its view is hidden when that
        // extra is empty.
        String description = getIntent().getStringExtra("record_label");
        if (!Utils.isEmpty(description)) {
            descriptionTV.setText(description);
        } else {
            descriptionTV.setVisibility(View.GONE);
        }
        String year = getIntent().getStringExtra("release_year");
        if (!Utils.isEmpty(year)) {
            additionalInfoTV.setVisibility(View.VISIBLE);
            additionalInfoTV.setText(year);
        } else {
            additionalInfoTV.setVisibility(View.GONE);
        }

        imageUrl = getIntent().getStringExtra("image_url");
        // An empty URL hides the thumbnail and skips the blurred header. Otherwise the load
        // reports to the share listener, and the same URL feeds the blurred header.
        if(Utils.isEmpty(imageUrl)) {
        	thumbnailIV.setVisibility(View.GONE);
        } else {
	        thumbnailIV.setVisibility(View.VISIBLE);
	        Glide.with(this)
	        	.load(imageUrl)
	            .asBitmap()
	            .centerCrop()
	            .skipMemoryCache(false)
	            .diskCacheStrategy(DiskCacheStrategy.ALL)
	            .listener(shareClickListener.getShareImageRequestListener())
	            .into(thumbnailIV);
	        
	        setBlurredHeaderImage(imageUrl);
        }
        
        // The buy link is read from the inherited extras bundle under the key held in
        // K_7DIGITAL_URL; the other values come from the intent.
        shareClickListener.setShareValues(title, description, imageUrl, extras.getString(this.getString(R.string.K_7DIGITAL_URL)));
        commentType = "discography";
        // On a repeat call the old buy button is hidden before a new one is made, so the earlier
        // button does not stay on screen beside it.
        if (!initialized) {
            setupViewPager(viewPager);
            buyButton = setupBuyButton(extras.getString(this.getString(R.string.K_7DIGITAL_URL)),R.string.buy_album, GAAction.BUY_ALBUM);
        } else {
        	if(buyButton != null) buyButton.setVisibility(View.GONE);
            buyButton = setupBuyButton(extras.getString(this.getString(R.string.K_7DIGITAL_URL)),R.string.buy_album, GAAction.BUY_ALBUM);
        }
        initialized = true;
    }
   
    
    private void setupViewPager(ViewPager viewPager) {
    	// There are at most three tabs, so with a limit of 3 every page stays alive when the user
    	// switches tabs.
    	viewPager.setOffscreenPageLimit(3);
		viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        tracksTabCaption = getString(R.string.tracks).toUpperCase();
        commentsTabCaption = getString(R.string.comments).toUpperCase();
        infoTabCaption = getString(R.string.info).toUpperCase();

        adapter.addFragment(TracksFragment.newInstance((ArrayList<DataRow>) getIntent().getExtras().get("tracksData")),
                tracksTabCaption);

        String description = getIntent().getStringExtra("description");
        if (!Utils.isEmpty(description)) {
            adapter.addFragment(WebBasedFragment.newInstance(WebHelper.constructWebDetail(description),false), infoTabCaption);
        }

        if(confMan.isCommentFeatureEnabled()) {
	        CommentsListFragment commentsListFragment = new CommentsListFragment();
	
	        // The comments fragment receives the activity's own extras bundle after the comment
	        // type, item id and controller name are added to it.
	        extras.putSerializable("comment_type", getCommentType());
	        extras.putSerializable("itemId", getGuid());
	        extras.putSerializable("controller", getController());
	
	        commentsListFragment.setArguments(extras);
	        adapter.addFragment(commentsListFragment, commentsTabCaption);
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        View trackCard = ViewBuilder.setUpTabView(tracksTabCaption, null, context);
        View infoCard =  ViewBuilder.setUpTabView(infoTabCaption, null, context);
        View commentsCard = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
        
        
        // Custom tab views are assigned by position, counting only the tabs that were added. With
        // no description but comments enabled, tracks is tab 0, comments is tab 1 and i ends at 2.
        // If only the tracks tab exists, i stays at 1 and the tab strip is hidden.
        trackCard.setSelected(true);
        tabLayout.getTabAt(0).setCustomView(trackCard);
        int i = 1;
        if(!Utils.isEmpty(description)) { 
        	tabLayout.getTabAt(1).setCustomView(infoCard); i++;
        }
        
        if(confMan.isCommentFeatureEnabled()) {
        	tabLayout.getTabAt(i).setCustomView(commentsCard); i++;
        }
        
        if (i == 1) hideTabLayout();
		
        // The tracks tab is reported here because it opens first, without any page change.
        GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_TRACKS_TAB);
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            
            @Override
            public void onPageSelected(int position)
            {
                // When changing tabs, make sure the correct media player is populated
                String tabTitle = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(tabTitle);
                // Fragments that implement CatchMediaPlayer are told to refresh the player, with a
                // flag that is true only for the comments page.
                if(adapter.getItem(position) instanceof CatchMediaPlayer) {
					((CatchMediaPlayer) adapter.getItem(position))
							.catchUpMediaPlayer(adapter.getItem(position) instanceof CommentsListFragment);
				}
            }
            
            @Override public void onPageScrollStateChanged(int state) { }
        });
        tabLayout.setPadding(0, 0, 0, 0);
    }
    
    @Override
    protected void onResumeFragments() {
    	super.onResumeFragments();
    	// After an 800 ms delay, looks up the media player, which the layout may not contain. It
    	// then sets the player's bottom margin from toolbarHeight, which is 0 here, and requests a
    	// new layout.
    	handler.postDelayed(() -> {
			MediaPlayerLayout mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
			if(null == mediaPlayer) return;
			ViewGroup.LayoutParams lp = mediaPlayer.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				int toolbarHeight = 0;
				((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, Utils.pix(toolbarHeight));
				L.e("ViewGroup.MarginLayoutParams " , toolbarHeight + "");
				mediaPlayer.requestLayout();
				}
    	}, 800);
    }
    
    private void trackTabByCaption(String caption){
    	
    	// A caption matching none of the three sends no tracking event.
    	if( tracksTabCaption.equals(caption)){
    		GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_TRACKS_TAB);
    	} else if( infoTabCaption.equals(caption)  ) {
    		GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_INFO_TAB);
    	} else if( commentsTabCaption.equals(caption)  ) {
    		GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_COMMENTS_TAB);
    	}
    }
    
    @Override
    public String getController() {
        return "DiscDetailViewController";
    }

}
