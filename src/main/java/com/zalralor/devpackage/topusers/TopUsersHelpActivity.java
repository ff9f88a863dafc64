/*
 * Builds the help screen for the top-users ranking. After the layout is set, it paints the themed
 * background, titles the toolbar, labels two section headers, fills an earn-points box and wires a
 * share-the-app button. Each helper builder looks up views in the inflated layout, so it must run
 * after setContentView.
 */
package com.zalralor.devpackage.topusers;

import android.os.Bundle;
import android.view.View;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.ShareSection;

public class TopUsersHelpActivity extends BaseSocialActivity {
	public static final String TAG = TopUsersHelpActivity.class.getName();

	/**
	 * Taken once in the constructor and read by initBackground for the content colour.
	 */
	private ThemeManager tm;
	
	public TopUsersHelpActivity() {
		tm = ThemeManager.get();
	}
	
	@Override
	public String getController() {
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.top_users_help);
		init(); // the detail screen's listeners (BaseDetailActivity.onStart counts the likes)
		GATrackingHelper.trackScreen(GAScreen.TOP_USERS_HELP);
		
		initBackground();
	 	
		configToolBar(getString(R.string.info_label));
	 	
		//Use this app section header
		ViewBuilder.helpHeaderSectionTitle(findViewById(R.id.use_app_header), R.string.use_this_app, false);
		
		//Share app section header
		ViewBuilder.helpHeaderSectionTitle(findViewById(R.id.share_header), R.string.share_app, true);
		
		createEarnPointsBox();
		createShareAppSection();
	}
	
	private void createEarnPointsBox() {
		View earnPointsContainer = findViewById(R.id.earn_points_container);
		String earnPointsText = getString(R.string.earn_points_desc);
		ViewBuilder.helpContentBox(earnPointsContainer, R.string.ic_earn_points, earnPointsText);
	}
	
	private void createShareAppSection() {
		final String appId = confMan.getAppId();
		// Shares the app's own id with the type "app", reported under the help screen.
		final OnShareClickListener listener = new OnShareClickListener(this, appId, "app", GAScreen.TOP_USERS_HELP);
		
		listener.setShareTitle(confMan.getAppName());
		ShareSection shareSection = findViewById(R.id.share_app_section);
		// Each tap first records a share event, then runs the share listener.
		shareSection.init(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GATrackingHelper.trackShare(GAScreen.TOP_USERS_HELP);
				listener.execute();
			}
		});
	}

	@Override
	public void initBackground() {
		// Overrides the base background with the theme's content colour, applied to the window
		// container.
		int contentBgColor = tm.getColor(R.string.K_CONTENT_BG_COLOR);
		findViewById(R.id.window_container).setBackgroundColor(contentBgColor);
	}
}
