/*
 * Shows the coach list inside the roster pager. onCreateView inflates the layout, binds the views
 * and styles the container. It then attaches a LinearLayoutManager and a CoachesListAdapter that
 * reports taps back to this fragment. The presenter, taken from the application component, pushes
 * loaded coaches through setCoaches and toggles the spinner through setProgressVisibility. Tapping
 * a row opens CoachDetailActivity for that coach.
 */
package com.zalralor.devpackage.roster.coach.list;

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
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.framework.BaseMvpFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Coach;

import java.util.ArrayList;

public class CoachesListFragment extends BaseMvpFragment<CoachesListFragmentView, CoachesListFragmentPresenter> implements CoachesListFragmentView, CoachesListAdapter.ItemClickListener {

	@BindView(R.id.layout_container) RelativeLayout mLayout;
	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
	@BindView(R.id.progress_component_large) View mProgress;

	private CoachesListAdapter listAdapter;

	public static CoachesListFragment newInstance() {
		return new CoachesListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_staff_list, container, false);
		// Binding to rootView has to happen before the views below are used.
		ButterKnife.bind(this, rootView);
		ViewBuilder.backgroundStyle(mLayout);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// setCoaches hands data to this adapter, so it works only after onCreateView has run.
		listAdapter = new CoachesListAdapter(this);
		mRecyclerView.setAdapter(listAdapter);

		return rootView;
	}

	@Override
	public CoachesListFragmentPresenter createPresenter() {
		// Stores the application's component in the inherited field before asking it for the
		// presenter.
		component = ((App) getContext().getApplicationContext()).getComponent();
		return component.coachesListFragmentPresenter();
	}

	@Override public void viewCoach(Coach coach) {
		CoachDetailActivity.launch(getActivity(), coach);
	}

	@Override public void setCoaches(ArrayList<Coach> coaches) {
		listAdapter.setItems(coaches);
	}

	@Override public void setProgressVisibility(boolean visibility) {
		// GONE rather than INVISIBLE, so the hidden spinner takes up no space.
		mProgress.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
}
