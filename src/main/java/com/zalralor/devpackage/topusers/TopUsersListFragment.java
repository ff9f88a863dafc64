/*
 * Shows one period of the top-users ranking and pages through it. onAttach reads the period from
 * the arguments and creates the adapter, onActivityCreated binds the list and requests the current
 * page, and onLoadMore asks for the next page. The data access callbacks only store results and
 * post the error or data runnable through the handler. The data runnable clears the list on page
 * one, appends rows, and can add a load-more footer only on the first load.
 */
package com.zalralor.devpackage.topusers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class TopUsersListFragment extends AbstractListFragment {
	public static final String TAG = TopUsersListFragment.class.getName();

	private List<DataRow> items = new ArrayList<>();

	private TopUsersListAdapter listAdapter;
	private String filter;
	
	private StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			operationRunning(false);
			showErrorLoadingData(false);					
		}
	};

	private DataReadyRunnable dataReady = new DataReadyRunnable() {
			@Override
			public void execute() {
				TopUsersModel users = (TopUsersModel) data;
				// Page one replaces earlier rows; later pages append to them.
				if (currPage == 1) {
					items.clear();
				}
				items.addAll( users.getData() );

				listAdapter.setItems(items);
				int count = listAdapter.getCount();
				// Only the first load can add the footer, and only when the list then holds
				// between 9 and 999 rows: 20 rows adds it, 5 rows does not.
				if (count >= 9 && count < 1000 && !initialized) {
					addLoadMoreFooter();
				}

				// operationRunning(false) runs before initialized is set, so the first load still
				// hides the progress bar; after that operationRunning has no effect.
				onDataLoadedSuccessfully(false);
				operationRunning(false);
				initialized = true;
			}
	};

	//Construction
	public static TopUsersListFragment newInstance(int filter) {
		Bundle bundle = new Bundle();
		bundle.putInt("filter", filter);
		TopUsersListFragment fragment = new TopUsersListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The retained instance keeps items, the page counter and the initialized flag across
		// configuration changes.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The data runnable's enabled flag follows the view: it is switched off here and back on
		// in onCreateView.
		dataReady.setEnabled(false);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		error.setEnabled(false);
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		filter = Keys.get(extras.getInt("filter"));			
		listAdapter = new TopUsersListAdapter(getActivity());
		setListAdapter(listAdapter);
		error.setEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Pull-to-refresh is turned off; more rows come only through the load-more footer.
		view.findViewById(R.id.swipe_refresh_layout).setEnabled(false);
		dataReady.setEnabled(true);	
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lv = getListView();
		ViewBuilder.listView(lv, listAdapter, null);
		getTopUsers();
	}

	private void getTopUsers() {
		operationRunning(true);
		serviceUrl = confMan.getTopUsersUrl(filter, currPage);
		DataAccess dataAccess = DataAccess.newInstance();
		dataAccess.getData(serviceUrl, AppSections.TOP_USERS, this);
	}

	@Override
	protected void onLoadMore() {
		currPage++;
		getTopUsers();
	}
	
	private void operationRunning(boolean isRunning) {
		if (!initialized) {
			progress.setVisibility(isRunning ? View.VISIBLE : View.GONE);
		}
	}

	//Data Access Callbacks
	@Override
	public void onDataError(Exception e) {
		// A "Zero Records" message marks the list as empty before the same error runnable is
		// posted.
		if (e.getMessage() != null && "Zero Records".equals(e.getMessage())) {
			zeroRecords = true;
		}
		handler.post(error);
	}
		
	@Override
	public void onDataReady(Object data) {
		dataReady.setData(data);
		handler.post(dataReady);
	}

	@Override
	protected String getShareType() {
		return "";
	}
	
}
