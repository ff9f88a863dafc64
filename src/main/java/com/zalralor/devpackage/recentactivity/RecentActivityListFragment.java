/*
 * Lists one tab's recent activity entries inside RecentActivitiesListActivity. The type given to
 * newInstance ("official" or "users") picks the list adapter in onAttach and the divider style in
 * onActivityCreated. The rows come from the activity's shared RecentActivityModel. A pull to
 * refresh asks the activity to reload with this fragment's position, and the activity calls
 * refreshData once the new model arrives.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.os.Bundle;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class RecentActivityListFragment extends AbstractListFragment {

    public static final String TAG = RecentActivityListFragment.class.getName();

    private AbstractListAdapter listAdapter;
    private List<DataRow> dataRows = new ArrayList<>();
    private String type;


    /**
     * The type is kept in the fragment's arguments, which are restored when the fragment is
     * recreated.
     */
    public static RecentActivityListFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);

        RecentActivityListFragment fragment = new RecentActivityListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (extras != null) {
            type = extras.getString("type");
        }

        // Without a type no adapter is created or set.
        if (type == null) return;

        if (type.equals(RecentActivityModel.OFFICIAL)) {
            listAdapter = new RecentActivityOfficialListAdapter(getActivity());
        } else if (type.equals(RecentActivityModel.USERS)) {
            listAdapter = new RecentActivityUserListAdapter(getActivity());
        }
        // A type other than the two known ones leaves listAdapter null, and null is what gets set
        // here.
        setListAdapter(listAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user list is drawn with dividers; the official list and the no-type case are drawn
        // without.
        if (type != null && type.equals(RecentActivityModel.USERS)) {
            ViewBuilder.listView(getListView(), listAdapter, null);
        } else {
            ViewBuilder.listViewWithoutDivider(getListView(), listAdapter, null);
        }

        // The first fill uses whatever model the activity holds at this point.
        refreshData(true);
    }

    public void refreshData(boolean forceRefresh) {
        RecentActivityModel model = ((RecentActivitiesListActivity) getActivity()).getRecentActivityModel();
        // Before the first load finishes there is no model, so the list stays as it is until the
        // activity calls again after the load.
        if (model == null) return;
        // The model hands over its own list for this type, and the adapter receives that same
        // list.
        dataRows = model.getRecentActivity(type);

        listAdapter.setItems(dataRows);

        onDataLoadedSuccessfully(forceRefresh);

        initialized = true;
    }

    @Override
    protected void onRefreshData() {
        // Passes this fragment's position so the new data is routed back to it through the request
        // bundle.
        if (getActivity() instanceof RecentActivitiesListActivity) {
            ((RecentActivitiesListActivity) getActivity()).getRecentActivityData(fragmentPos, true);
        }
    }
}
