/*
 * Shows a music category screen: onCreate builds the layout and asks DataAccess for the music
 * list, with this activity as the callback. onDataReady stores the model in musicDataReady and
 * posts it on handler, so all view work runs there; onDataError posts an error toast instead. The
 * first delivery copies the header URL, track list and album map into fields, styles the app bar
 * from the header, and builds a tracks tab plus, in most cases, an albums tab. Each tab selection
 * is reported to analytics by matching the tab's caption against the captions stored in
 * setupViewPager.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.IMediaPlayerLayout;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MusicActivity extends BaseDetailActivity
{
	private ArrayList<DataRow> items;
	private LinkedHashMap<String,DataRow> albumData;
	private String headerUrl;
	private String allTracksTabCaption;
    private String albumsTabCaption;

	/**
	 * Runs on handler after onDataReady has stored the MusicModel in data; the initialized flag
	 * limits all work to the first delivery.
	 */
	private DataReadyRunnable musicDataReady = new DataReadyRunnable()
	{
        @Override
		public void execute()
		{
			MusicModel musicModel = (MusicModel) data;
			// Later deliveries skip both blocks, so items, albumData and the built tabs keep their
			// first values.
			if(!initialized) {
				headerUrl = musicModel.getHeader();
				items = new ArrayList<DataRow>(musicModel.getData());
				albumData = musicModel.getAlbumData();
			}
            if(!initialized) {
				// With a header URL, the loaded image becomes the collapsing toolbar background.
				// Without one, the header views are hidden and the app bar is shrunk to just the
				// toolbar and tabs.
				if(!TextUtils.isEmpty(headerUrl)) {
					Glide.with(MusicActivity.this)
							.load(headerUrl)
							.centerCrop()
							.crossFade()
							.skipMemoryCache(false)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(new SimpleTarget<GlideDrawable>() {
								@Override
								public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
									collapsingToolBar.setBackground(resource);
								}
							});
				} else {
					titleTV.setVisibility(View.GONE);
					descriptionTV.setVisibility(View.GONE);
					thumbnailIV.setVisibility(View.GONE);
					tabLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.linear_layout).setVisibility(View.GONE);
					findViewById(R.id.fading_backdrop).setVisibility(View.GONE);
					findViewById(R.id.gradient_layout).setVisibility(View.GONE);
					appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							// Removed on the first callback so the height is set only once, after
							// the toolbar and tab layout have real measured heights.
							appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							appBarLayout.getLayoutParams().height  = toolbar.getHeight() + tabLayout.getHeight();
							appBarLayout.requestLayout();
						}
					});
				}
				// setupViewPager reads items and albumData, so it must run after the copy above.
				setupViewPager(viewPager);
				initialized = true;
			}
		}
	};

	private StateCheckRunnable error = new StateCheckRunnable()
	{
        @Override
		public void execute()
		{
			MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_action_panel_details_screen);
		showGradient();
		GATrackingHelper.trackScreen(GAScreen.MUSIC);

		// An empty title falls back to the localized "music" string before it reaches the toolbar.
		title = Utils.isEmpty(title)? getString(R.string.music) : title;
		
		init();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		initAppBar(true);
		setToolbarValue(title);
		getMusicList();
	}

	@Override
	protected void onDestroy()
	{
		// Both runnables may still be queued on handler from onDataReady or onDataError; they are
		// disabled before the base teardown.
		musicDataReady.setEnabled(false);
		error.setEnabled(false);

		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private void setupViewPager(ViewPager viewPager) {
		// The tracks tab is always first; the albums tab is added second unless the check below
		// hides the tab layout.
		viewPager.removeAllViews();
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        albumsTabCaption = getString(R.string.albums).toUpperCase();
        allTracksTabCaption = getString(R.string.all_tracks).toUpperCase();

		View allTracksTabView =  ViewBuilder.setUpTabView(allTracksTabCaption, null, context);
        View albumsTabView =  ViewBuilder.setUpTabView(albumsTabCaption, null, context);

		adapter.addFragment(TracksFragment.newInstance(items), allTracksTabCaption);
		// The albums tab is dropped only when the app_id resource equals "YOUR_APP_ID" and the
		// album map is empty; in every other case it is added, even with no albums.
		if("YOUR_APP_ID".equals(getResources().getString(R.string.app_id)) && albumData.isEmpty()){
			hideTabLayout();
		}else{
			adapter.addFragment(AlbumsListFragment.newInstance(albumData, items), albumsTabCaption);
		}
		
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        allTracksTabView.setSelected(true);
		tabLayout.getTabAt(0).setCustomView(allTracksTabView);

        // A second tab exists only when the albums fragment was added above.
        if(adapter.getCount() > 1){
			tabLayout.getTabAt(1).setCustomView(albumsTabView);
		}
        
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageSelected(int position) {
                // Analytics match on the tab's caption text, which works because both captions are
                // uppercased in the same way when the tabs are built.
                String tabCaption = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(tabCaption);
			}
		});

		tabLayout.setPadding(0, 0, 0, 0);
	}

    private void trackTabByCaption(String caption) {
        if (albumsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MUSIC_ALBUMS_TAB);
        } else if (allTracksTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MUSIC_ALL_TRACKS_TAB);
        }
    }


	private void getMusicList()
	{
		serviceUrl = confMan.getMusicUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.MUSIC, this);
	}

	@Override
	public void onDataError(Exception ex)
	{
		// An error whose message is exactly "Zero Records" is silently ignored; any other error
		// posts the toast runnable.
		if(!"Zero Records".equals(ex.getMessage())) {
			handler.post(error);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Everything the base class just saved is dropped, so a recreated activity gets an empty
		// bundle and reloads its data.
		outState.clear();
	}
	

	@Override
	public void onDataReady(Object data)
	{
		musicDataReady.setData(data);
		// The model is handed over through the runnable's data field before posting, so execute
		// sees the latest delivery.
		handler.post(musicDataReady);
	}

	@Override
	protected IMediaPlayerLayout getMediaplayerLayout()
	{
		return (MediaPlayerLayout) findViewById(R.id.media_player);
	}

	@Override
	public String getController()
	{
		return "MusicDetailViewController";
	}


	public static final String TAG = MusicActivity.class.getName();
}
