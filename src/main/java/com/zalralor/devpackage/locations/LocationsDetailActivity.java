/*
 * Shows the detail screen for one location: onCreate records the screen, builds the app bar and
 * requests the detail from DataAccess, which hands the result back to onDataReady. onDataReady
 * stores it on the locationReady runnable and posts that to the handler. The runnable fills the
 * header image, title, hours and share values, and replaces the buy button. On its first run it
 * also builds a view pager with an info tab and, when comments are enabled, a comments tab.
 * onDestroy disables the runnable so that a response arriving late is kept away from the screen's
 * views.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;
import java.util.List;

public class LocationsDetailActivity extends BaseSocialActivity {
	/**
	 * First row of the loaded model, set by locationReady; setupViewPager and the isShow checks
	 * read it, so they only work after data has arrived.
	 */
	private DataRow item;
	/**
	 * Upper-cased tab captions, set in setupViewPager; trackTabByCaption compares tab text against
	 * them to choose the screen to track.
	 */
	private String commentsTabCaption, infoTabCaption;
	public static final String TAG = LocationsDetailActivity.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		GATrackingHelper.trackScreen(GAScreen.LOCATION_DETAIL);
		init();
		// viewPager has to be assigned before getDetail, because the first run of locationReady
		// passes it to setupViewPager.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initAppBar(false);
		getDetail();
	}
		
	@Override
	protected void onDestroy() {
		// Turns locationReady off before teardown, since onDataReady can still post it to the
		// handler after this point.
		locationReady.setEnabled(false);
		super.onDestroy();
	}

	@Override
	protected void getDetail() {
		// The URL depends on itemId, and this activity is passed as the callback that receives the
		// result in onDataReady.
		serviceUrl = confMan.getLocationsDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS_DETAIL, this);
    }

	@Override
	public void onDataReady(Object data) {
		// The UI work runs through the handler rather than directly inside the data callback.
		locationReady.setData(data);
		handler.post(locationReady);
	}
	
	private DataReadyRunnable locationReady = new DataReadyRunnable() {
		public void execute() {
			// get result and cast to proper type here so we don't have to down in
			// the child.
			LocationsModel data = (LocationsModel) this.data;
			// Only the first row of the model is shown.
			item = data.getFirst();
			
			controller = "LocationsDetailViewController";
			commentType = "locations";
			
			imageUrl = item.getValue(R.string.K_ICON_IMGURL);
            // With no icon URL the thumbnail is hidden and no blurred header is set; otherwise the
            // bitmap also goes to the share listener, and the placeholder is shown on error.
            if (Utils.isEmpty(imageUrl)) {
                thumbnailIV.setVisibility(View.GONE);
            }
			else {
				Glide
						.with(LocationsDetailActivity.this)
						.load(imageUrl)
						.asBitmap()
						.centerCrop()
						.skipMemoryCache(false)
						.error(Utils.getPlaceholderId())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.listener(shareClickListener.getShareImageRequestListener())
						.into(thumbnailIV);
				setBlurredHeaderImage(imageUrl);
			}

			String title = item.getValue(R.string.K_NAME);
			titleTV.setText(title);
			setToolbarValue(title);

			// The store hours reuse the event_location block, with a bold "hours" label, and the
			// whole block is hidden when they are empty; the description view is always hidden.
			String description = item.getValue(R.string.K_STORE_HOURS);
			descriptionTV.setVisibility(View.GONE);

			if (Utils.isEmpty(description)) {
				findViewById(R.id.event_location).setVisibility(View.GONE);
			} else {
				findViewById(R.id.event_location).setVisibility(View.VISIBLE);
				
				TextView textView = (TextView) findViewById(R.id.event_location_name);
				textView.setText(getString(R.string.hours));
				textView.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
				textView.setTypeface(null, Typeface.BOLD);

				textView = (TextView) findViewById(R.id.event_location_icon);
				textView.setText(description);
				textView.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
			}

			String locationName = item.getValue(R.string.K_CITY);
			String address = item.getValue(R.string.K_ADDRESS);

			// Sets share values
			StringBuilder builder = new StringBuilder("");
			if (!Utils.isEmpty(locationName)) {
				builder.append(locationName);

				if (!Utils.isEmpty(address)) {
					builder.append(", ");
					builder.append(address);
				}
			} else if (!Utils.isEmpty(address)) {
				builder.append(address);
			}

			String shareDescription = builder.toString();
			shareClickListener.setShareValues(title, shareDescription, imageUrl, item.getValue(R.string.K_OPENTABLE));
			
			// The pager is built only on the first delivery; later deliveries hide the old buy
			// button before creating a new one, so a stale button is not left visible.
			if (!initialized) {
				setupViewPager(viewPager);
				buyButton = setupBuyButton(item.getValue(R.string.K_OPENTABLE), R.string.find_a_table, GAAction.BUY_FIND_A_TABLE);
			} else {
				if (buyButton != null) {
					buyButton.setVisibility(View.GONE);
				}
				buyButton = setupBuyButton(item.getValue(R.string.K_OPENTABLE), R.string.find_a_table, GAAction.BUY_FIND_A_TABLE);
			}
			initialized = true;
		}
	};

	private void setupViewPager(ViewPager viewPager) {
        // A limit of 2 keeps both tabs alive while switching between them.
        viewPager.setOffscreenPageLimit(2);

		commentsTabCaption = getString(R.string.comments).toUpperCase();
		infoTabCaption = getString(R.string.info).toUpperCase();

        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		// The info tab is always at position 0; the comments tab follows only when the comment
		// feature is on, with its arguments carried in the shared extras bundle.
		adapter.addFragment(LocationsInfoFragment.newInstance(item, isShowLocationBlock(), isShowWebviewBlock()), infoTabCaption);
		if (confMan.isCommentFeatureEnabled()) {
			CommentsListFragment fragment = new CommentsListFragment();
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			fragment.setArguments(extras);
			adapter.addFragment(fragment, commentsTabCaption);
		}
		
		viewPager.setAdapter(adapter);
		
		tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        // i counts the tabs that get a custom view; view2 is created even when no comments tab
        // exists.
        int i = 0;
        
		View view1 = ViewBuilder.setUpTabView(infoTabCaption, null, context);
		View view2 = ViewBuilder.setUpTabView(commentsTabCaption, null, context);

		view1.setSelected(true);
		tabLayout.getTabAt(i++).setCustomView(view1);
		
		if (confMan.isCommentFeatureEnabled()) {
			tabLayout.getTabAt(i++).setCustomView(view2);
		}
		
		// One tab means only info exists, so the tab strip is hidden.
		if (i == 1) {
			hideTabLayout();
		}
		
		GATrackingHelper.trackScreen(GAScreen.LOCATION_INFO_INFO_TAB);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The tab's caption decides which screen is tracked, through trackTabByCaption.
				String caption = tabLayout.getTabAt(position).getText().toString();
				trackTabByCaption(caption);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		tabLayout.setPadding(0, 0, 0, 0);
	}

	private boolean isShowLocationBlock(){
		// Returns false for one fixed item id only, which hides the location row in the info
		// fragment.
		return !item.getValue(R.string.K_ID).equals("1517688");
	}

	private boolean isShowWebviewBlock(){
		// Returns false for one fixed item id only, which hides the description web view in the
		// info fragment.
		return !item.getValue(R.string.K_ID).equals("1517559");
	}

	/**
	 * A caption matching neither tab tracks nothing.
	 */
	private void trackTabByCaption(String caption) {
		if (infoTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.LOCATION_INFO_INFO_TAB);
		}
		else if (commentsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.LOCATION_INFO_COMMENTS_TAB);
		}
	}
	
	@Override
	public void setUpActionPanel() {
		// The panel gets its buttons in this order: share (when sharing is on), favorite, like,
		// comment (when comments are on); with both features off it gets two buttons.
		List<ActionButton> enabledButtons = new ArrayList<>();

		if (confMan.isSharingFeatureEnabled()) {
			enabledButtons.add(actionShare);
		}
		enabledButtons.add(actionFavorite);
		enabledButtons.add(actionLike);
		if (confMan.isCommentFeatureEnabled()) {
			enabledButtons.add(actionComment);
		}

		ActionButton[] actionButtons = enabledButtons.toArray(new ActionButton[0]);

		actionPanel.setUpActionButtons(actionButtons);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every other request code goes to the base class; for this one, VenuesActivity opens with
		// type "foursquare" only when the stored login flag is true, and otherwise nothing
		// happens.
		if (requestCode != 221) {
			super.onActivityResult(requestCode, resultCode, data);
		} 
		else if (prefMan.getBoolean("isLoggedInFoursquare")) {
			Intent myIntent = new Intent(App.get(), VenuesActivity.class);
			myIntent.putExtra("type", "foursquare");
			startActivity(myIntent);
		}
	}

	@Override
	public String getCommentType() {
		return "locations";
	}

	@Override
	public String getController() {
		return "LocationsDetailViewController";
	}

	@Override
	protected String getShareType() {
		return "location";
	}
	
	
}
