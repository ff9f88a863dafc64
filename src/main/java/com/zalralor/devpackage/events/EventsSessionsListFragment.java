/*
 * Lists events in a sticky-header list grouped by the K_LONGDATE value, either the user's saved
 * events (type 2) or the activity's tours of one type. getTours picks the source: type 2 fetches
 * the ids saved under "myEvents" from a service and gets them back in onDataReady or onDataError,
 * while other types read the activity's tour model directly. Each path hands a grouped list to the
 * dataReady or error runnable, posted to the handler, which fills the shared items list, pushes it
 * to the adapter and hides the progress indicator. The runnables are enabled only while a view
 * exists, between onCreateView and onDestroyView.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class EventsSessionsListFragment extends AbstractFragment implements EventsSessionsListAdapter.OnChildClickInterface {
	public static final String TAG = EventsSessionsListFragment.class.getName();

	private RelativeLayout emptyView;
	private EventsSessionsListAdapter listAdapter;
	private String myEventIds;
	private int type;

	ArrayList<DayEvents> items = new ArrayList<>();

	/**
	 * Shows the empty view for null or empty data but never hides it, so getTours hides it before
	 * each load. Setting initialized here makes later loads use the activity progress indicator
	 * instead of the large spinner.
	 */
	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			List data = (List) this.data;
			items.clear();
			if (!Utils.isEmpty(data)) {
				items.addAll(data);
			} else {
				showEmptyView();
			}
			listAdapter.setItems(items);
			operationRunning(false);
			EventsSessionsListFragment.this.initialized = true;
		}
	};

	/**
	 * Runs on fetch failure or when the host activity is of the wrong kind, leaving an empty list
	 * with the empty view.
	 */
	public StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			operationRunning(false);
			items.clear();
			listAdapter.setItems(items);
			showEmptyView();
		}
	};

	/**
	 * Both values are stored as Serializable arguments, and onAttach reads "type" back as an int.
	 */
	public static EventsSessionsListFragment newInstance(String cat, int type) {
		EventsSessionsListFragment f = new EventsSessionsListFragment();

		Bundle args = new Bundle();
		args.putSerializable("type", type);
		args.putSerializable("mCategoryId", cat);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (extras != null) {
			this.type = extras.getInt("type");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps items, type and myEventIds across configuration changes.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		commentType = "show";
		detailController = "SessionsDetailViewController";
		// Loading starts here, after onCreateView has built the adapter and progress view that the
		// results need.
		getTours();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sessions_list, container, false);

		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		listAdapter = new EventsSessionsListAdapter(this);
		recyclerView.setAdapter(listAdapter);
		final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(listAdapter);
		recyclerView.addItemDecoration(headersDecor);
		// Sticky headers are cached by the decoration, so any full data change must drop them or
		// old date headers stay on screen.
		listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				headersDecor.invalidateHeaders();
			}
		});

		progress = view.findViewById(R.id.progress_component_large);
		operationRunning(false);
		dataReady.setEnabled(true);
		error.setEnabled(true);
		return view;
	}

	@Override
	public void onDestroyView() {
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroyView();
	}

	protected void getTours() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}

		operationRunning(true);
		// type 2 lists the user's saved events
		if (type == 2) {
			myEventIds = prefMan.getString("myEvents", "");
			if (Utils.isEmpty(myEventIds)) {
				dataReady.setData(null);
				dataReady.run();
			} else {
				serviceUrl = confMan.getMyToursUrl(myEventIds);
				DataAccess da = DataAccess.newInstance();
				da.getFreshData(serviceUrl, AppSections.SESSIONS, this, null);
			}
		} else {
			if (getActivity() == null) {
				return;
			}
			// Without a tour model an empty list is posted, which leads to the empty view.
			if (((EventsListActivity) getActivity()).getTourDataModel() == null) {
				dataReady.setData(new ArrayList<DataRow>());
				handler.post(dataReady);
				return;
			}

			List<DataRow> tourItems = ((EventsListActivity) getActivity()).getTourDataModel().getToursByType(type);
			List groupedEvents = ((EventsSessionsListActivity) getActivity()).getTourDataModel().buildGroupedData(R.string.K_LONGDATE, tourItems);

			dataReady.setData(groupedEvents);
			handler.post(dataReady);
		}
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Service results are assumed to be an EventModel, grouped by the same K_LONGDATE key as
		// the local path.
		EventModel model = (EventModel) data;
		Activity activity = getActivity();
		if (!(activity instanceof EventsSessionsListActivity)) {
			handler.post(error);
			return;
		}
		List groupedEvents = ((EventsSessionsListActivity) activity).getTourDataModel().buildGroupedData(R.string.K_LONGDATE, model.getData());
		dataReady.setData(groupedEvents);
		handler.post(dataReady);
	}

	/**
	 * The empty view's texts and icon are set up only on first use and reused after; type 2 gets
	 * its own title and a body line.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = view.findViewById(R.id.container);
			int textColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

			TextView title = view.findViewById(R.id.title);
			title.setTextColor(textColor);
			if (type == 2) {
				title.setText(getString(R.string.empty_my_events_title));
			} else {
				title.setText(getString(R.string.no_results));
			}

			TextView body = view.findViewById(R.id.body);
			body.setTextColor(textColor);
			if (type == 2) {
				body.setVisibility(View.VISIBLE);
				body.setText(getString(R.string.empty_my_events_body));
			}

			TextView iconTextView = view.findViewById(R.id.icon_tv);
			iconTextView.setText(R.string.ic_calendar);
			iconTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			iconTextView.setTypeface(FontIcon.iconTypeface);
		}

		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removing "guid," before the bare guid drops the id along with its comma: for "a,b,c",
	 * deleting b gives "a,c". The list is then reloaded through getTours.
	 */
	public void deleteMyEvent (String guid) {
		myEventIds = myEventIds.replace(Strings.build(guid, ","), "");
		myEventIds = myEventIds.replace(guid, "");

		if (getActivity() instanceof EventsListActivity) {
			((EventsListActivity) getActivity()).updateEventIds();
		}

		getTours();
	}

	@Override
	public void onChildClick(DataRow item) {
		Intent intent = new Intent(context, EventDetailActivity.class);
		intent.putExtra("guid", item.getValue(R.string.K_GUID));
		intent.putExtra("title", item.getValue(R.string.K_CITY));
		intent.putExtra("initiator", AppSections.SESSIONS);
		intent.putExtra("eventItem", item);
		// Started from the activity, so the result with request code 9876 comes back to the
		// activity, not to this fragment.
		getActivity().startActivityForResult(intent, 9876);
	}

	/**
	 * Toggles the screen to indicate either the pending loading
	 * or the load finishing.
	 */
	private void operationRunning(boolean running) {
		if (getActivity() == null) {
			return;
		}

		if (progress != null) {
			if (!running) {
				progress.setVisibility(View.GONE);
				getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
			} else {
				if (initialized) {
					getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
				} else {
					progress.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected String getShareType() {
		return "show";
	}

}
