/*
 * Shows a two-tab screen of players and coaches. onCreate inflates the layout, binds the fields
 * through ButterKnife and styles the root. It then builds a pager whose adapter holds a
 * PlayersListFragment and a CoachesListFragment, titled with upper-cased string resources. The tab
 * strip follows the pager, and each tab gets a custom view from ViewBuilder. The presenter comes
 * from the application's component, and createPresenter also stores that component for
 * injectDependencies.
 */
package com.zalralor.devpackage.roster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragment;
import com.zalralor.devpackage.roster.player.list.PlayersListFragment;
import com.zalralor.framework.BaseMvpActivity;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;

public class StaffListActivity extends BaseMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> implements BaseMvpView {

	@BindView(R.id.layout_root) LinearLayout mLayoutRoot;
	@BindView(R.id.tab_layout) TabLayout mTabLayout;
	@BindView(R.id.view_pager) ViewPager mViewPager;
	@BindString(R.string.roster_players) String mPlayersValue;
	@BindString(R.string.roster_coaches) String mCoachesValue;


	/**
	 * Starts the screen with a plain intent that carries no extras.
	 */
	public static void launch(Context context){
		context.startActivity(new Intent(context, StaffListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_list);
		// Binding must come before backgroundStyle and setupViewPager, since both read the bound
		// fields.
		ButterKnife.bind(this);
		ViewBuilder.backgroundStyle(mLayoutRoot);
		setupViewPager();
	}

	private void setupViewPager() {
		mViewPager.removeAllViews();
		// A limit of 3 is above the two pages added, so neither fragment is torn down when the
		// user switches tabs.
		mViewPager.setOffscreenPageLimit(3);

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		String playersValue = mPlayersValue.toUpperCase();
		String coachesValue = mCoachesValue.toUpperCase();


		// The order of addFragment calls sets the tab indices, players at 0 and coaches at 1,
		// which the getTabAt calls below rely on.
		adapter.addFragment(PlayersListFragment.newInstance(), playersValue);
		adapter.addFragment(CoachesListFragment.newInstance(), coachesValue);

		mViewPager.setAdapter(adapter);
		// setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views have to
		// be set after this call.
		mTabLayout.setupWithViewPager(mViewPager);
		// A transparent indicator color hides the underline under the selected tab.
		mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		View playersTabView = ViewBuilder.setUpTabView(playersValue, null, this);
		// Marks the players tab view selected at the start, matching the pager's initial page 0.
		playersTabView.setSelected(true);
		mTabLayout.getTabAt(0).setCustomView(playersTabView);
		View coachesTabView = ViewBuilder.setUpTabView(coachesValue, null, this);
		mTabLayout.getTabAt(1).setCustomView(coachesTabView);

		mTabLayout.setPadding(0, 0, 0, 0);

	}
	@Override protected void injectDependencies() {
		component.inject(this);
	}

	@Override public BaseMvpPresenter<BaseMvpView> createPresenter() {
		// Stores the application's component in the inherited field that injectDependencies reads.
		component = ((App) getApplicationContext()).getComponent();
		return component.staffListPresenter();
	}

}
