/*
 * Displays one coach's detail screen. launch puts the Coach into the intent under the key "coach".
 * onCreate binds views, sets up the app bar and hands that coach to the presenter, which calls
 * back setCoach on this view. setCoach builds a one-page pager from the coach's bio, then fills
 * the toolbar title, the header name and the thumbnail. Fields such as tabLayout, toolbar,
 * titleTV, thumbnailIV and actionPanel belong to the BaseDetailMvpActivity parent.
 */
package com.zalralor.devpackage.roster.coach.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Coach;

public class CoachDetailActivity extends BaseDetailMvpActivity<CoachDetailView, CoachDetailPresenter> implements CoachDetailView {

    @BindView(R.id.viewpager) ViewPager viewPager;

    public static void launch(Activity activity, Coach coach) {
        Intent intent = new Intent(activity, CoachDetailActivity.class);
        // The key "coach" must match the one read back in onCreate.
        intent.putExtra("coach", coach);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roster_player_detail);
        ButterKnife.bind(this);
        initAppBar(false);
        setUiControlsStyle();
        // Reads the coach stored by launch, and the presenter forwards it to setCoach, so the
        // pager and header are filled only once this line runs.
        presenter.setCoach((Coach) getIntent().getExtras().get("coach"));
    }

    private void setupViewPager(ViewPager viewPager, Coach coach) {
        viewPager.removeAllViews();
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The single tab's title is the "wall" string in upper case.
        String wallTabTitle = getString(R.string.wall).toUpperCase();

        // The only page is a WebBasedFragment built from the coach's bio text and the bio header
        // string.
        tabPagerAdapter.addFragment(WebBasedFragment.newInstance(coach.getBio(), false, getString(R.string.roster_coach_bio_header), null, null), wallTabTitle);
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setPadding(0, 0, 0, 0);
        // With one page, the tab strip is linked to the pager and then hidden. The action panel is
        // set to INVISIBLE, which keeps its space in the layout, unlike GONE.
        hideTabLayout();
        actionPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getController() {
        // Returns a fixed controller name no matter which coach is shown.
        return "RosterPlayersViewController";
    }

    @Override protected void injectDependencies() {
        component.inject(this);
    }

    @Override
    public CoachDetailPresenter createPresenter() {
        // Stores the application's component in the inherited field that injectDependencies reads.
        component = ((App) getApplicationContext()).getComponent();
        return component.coachDetailPresenter();
    }

    @Override public void setCoach(Coach coach) {
        setupViewPager(viewPager, coach);
        imageUrl = coach.getImage();
        // The shown name is first name, a space, then last name, so "A" and "B" give "A B". The
        // same text goes to titleTV below.
        toolbar.setTitle(coach.getFirstName() + " " + coach.getLastName());
        // Loads the image as a center-cropped bitmap and uses the placeholder on error. The memory
        // cache is used, and DiskCacheStrategy.ALL keeps both the source and the transformed
        // result on disk.
        Glide.with(this).load(imageUrl).asBitmap().centerCrop().error(Utils.getPlaceholderId()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnailIV);
        titleTV.setText(coach.getFirstName() + " " + coach.getLastName());
    }

    private void setUiControlsStyle() {
    }
}
