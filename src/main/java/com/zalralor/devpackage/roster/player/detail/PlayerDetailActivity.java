package com.zalralor.devpackage.roster.player.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Player;

public class PlayerDetailActivity extends BaseDetailMvpActivity<PlayerDetailView, PlayerDetailPresenter> implements PlayerDetailView {

    ViewPager viewPager;

    public static void launch(Activity activity, Player player) {
        Intent intent = new Intent(activity, PlayerDetailActivity.class);
        intent.putExtra("player", player);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roster_player_detail);
        ButterKnife.bind(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(false);
        presenter.setPlayer((Player) getIntent().getExtras().get("player"));
    }

    private void setupViewPager(ViewPager viewPager, Player player) {
        viewPager.removeAllViews();
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        String wallTabTitle = getString(R.string.wall).toUpperCase();

        tabPagerAdapter.addFragment(WebBasedFragment.newInstance(Utils.isEmpty(player.getRole()) ? "" : player.getRole(), false, getString(R.string.roster_players), null, null), wallTabTitle);
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setPadding(0, 0, 0, 0);
        hideTabLayout();
        actionPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getController() {
        return "RosterPlayersViewController";
    }

    @Override protected void injectDependencies() {
        component.inject(this);
    }

    @Override
    public PlayerDetailPresenter createPresenter() {
        component = ((App) getApplicationContext()).getComponent();
        return component.playerDetailPresenter();
    }

    @Override public void setPlayer(Player player) {
        setupViewPager(viewPager, player);
        imageUrl = player.getImage();
        toolbar.setTitle(player.getFirstName() + " " + player.getLastName());
        Glide.with(this).load(imageUrl).asBitmap().centerCrop().error(Utils.getPlaceholderId()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnailIV);
        titleTV.setText(player.getFirstName() + " " + player.getLastName());
    }
}
