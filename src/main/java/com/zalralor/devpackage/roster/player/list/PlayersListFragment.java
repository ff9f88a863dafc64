/*
 * Fragment that shows the player list. onCreateView inflates the layout, binds the views and
 * installs a vertical LinearLayoutManager with a PlayersListAdapter that reports taps back to this
 * fragment. The presenter comes from the App's component and drives the screen through the
 * PlayersListFragmentView calls setPlayers and setProgressVisibility. A row tap launches
 * PlayerDetailActivity with that player.
 */
package com.zalralor.devpackage.roster.player.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.framework.BaseMvpFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Player;

import java.util.ArrayList;

public class PlayersListFragment extends BaseMvpFragment<PlayersListFragmentView, PlayersListFragmentPresenter> implements PlayersListFragmentView, PlayersListAdapter.ItemClickListener {

    @BindView(R.id.layout_container)
    RelativeLayout mLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.progress_component_large)
    View mProgress;

    private PlayersListAdapter listAdapter;


    public static PlayersListFragment newInstance() {
        return new PlayersListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_staff_list, container, false);

        ButterKnife.bind(this, view);

        ViewBuilder.backgroundStyle(mLayout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // setPlayers dereferences listAdapter, so it relies on onCreateView having run first.
        listAdapter = new PlayersListAdapter(this);
        mRecyclerView.setAdapter(listAdapter);

        return view;
    }

    @Override
    public PlayersListFragmentPresenter createPresenter() {
        // The cast requires the application object to be an App; the inherited component field is
        // assigned before it builds the presenter.
        App app = (App) getContext().getApplicationContext();
        component = app.getComponent();
        return component.playersListFragmentPresenter();
    }

    @Override
    public void viewPlayer(Player player) {
        PlayerDetailActivity.launch(getActivity(), player);
    }

    @Override
    public void setPlayers(ArrayList<Player> players) {
        listAdapter.setItems(players);
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
