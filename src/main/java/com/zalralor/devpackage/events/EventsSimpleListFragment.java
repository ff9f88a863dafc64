/*
 * Shows one type of event rows in a RecyclerView hosted by an EventsListActivity, taking rows from
 * the activity's EventModel or, for type 2, fetching them from a service URL built from event ids
 * saved in preferences. Loaded rows go to the toursReady runnable, which is posted to the handler;
 * it replaces the tours list, refreshes the adapter and marks the fragment initialized. Scrolling
 * to the last fully visible row asks the activity for the next page, and refreshData later appends
 * rows from the model. isLoadingMore blocks further page requests until setRefreshState clears it.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventsSimpleListFragment extends AbstractFragment implements EventsSimpleListAdapter.ItemClickListener {

    public final static String TAG = EventsSimpleListFragment.class.getName();
    private EventsSimpleListAdapter listAdapter;
    /**
     * Backing list for the adapter; showTourDetail and onContextItemSelected index into it by
     * position, so it must match what the adapter shows.
     */
    private List<DataRow> tours = new ArrayList<>();
    /**
     * Selects which rows come from the model; 2 means the user's own events, loaded from stored
     * ids, and is the only type sort acts on.
     */
    private int type;
    private String myEventIds;
    private RelativeLayout emptyView;
    /**
     * Set when a page request starts and cleared by setRefreshState; while set, reaching the end
     * of the list requests nothing.
     */
    protected boolean isLoadingMore = false;
    protected boolean listEnd = false;

    /**
     * The type is stored as a Serializable Integer under "type"; onAttach reads it back with
     * getInt from extras.
     */
    public static EventsSimpleListFragment newInstance(String mCategoryId, int type) {
        EventsSimpleListFragment fragment = new EventsSimpleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("mCategoryId", mCategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without extras, type keeps its default of 0.
        if (extras != null) {
            type = extras.getInt("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps tours, type and the loading flags across configuration
        // changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // toursReady is disabled here and enabled again in onCreateView, which bounds the period
        // in which a posted toursReady belongs to a live view.
        toursReady.setEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(recyclerView);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter exists only from this point, after onCreateView; sort and refreshData call
        // listAdapter and need it set.
        recyclerView.setAdapter(this.listAdapter = new EventsSimpleListAdapter(this));

        detailController = "TourBusDetailViewController";
        commentType = "show";

        // Loading starts before the scroll listener is attached.
        getTours();
        setupOnScrollListener(recyclerView, linearLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_empty_view, container, false);
        progress = ((RelativeLayout) view.findViewById(R.id.progress_component_large));
        // Starts with the large progress hidden; operationRunning does nothing if there is no
        // activity or it is finishing.
        operationRunning(false);
        toursReady.setEnabled(true);
        return view;
    }

    public RecyclerView.Adapter getAdapter() {
        return listAdapter;
    }

    protected void setupOnScrollListener(RecyclerView recyclerView, final LinearLayoutManager
            layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int topOffset;
            private int firstVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager == null) {
                    return;
                }

                // With 20 rows, seeing row 19 fully satisfies 19 >= 19; with an empty adapter both
                // sides are -1, so the childCount check below is what stops a request.
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= (getAdapter().getItemCount() - 1)) {
                    listEnd = true;
                    if (!isLoadingMore) {

                        // The first child's top and the first visible position are recorded just
                        // before the flag is set and the page is requested.
                        if (recyclerView.getChildCount() > 0) {
                            topOffset = recyclerView.getChildAt(0).getTop();
                            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                            isLoadingMore = true;
                            onLoadMore();
                        }
                    }else{
                        listEnd = false;
                    }
                }
            }
        });
    }

    /**
     * Whatever the argument, clears isLoadingMore so the next scroll to the end can ask for
     * another page.
     */
    public void setRefreshState(boolean b) {
        isLoadingMore = false;
    }

    private void onLoadMore() {
        operationRunning(true);
        // Pre-increment stores the new page in the activity before requesting it: currPage 1
        // becomes 2 and page 2 is fetched; the host must be an EventsListActivity or the cast
        // throws.
        int currentPage = ++((EventsListActivity) getActivity()).currPage;
        ((EventsListActivity) getActivity()).getTours(currentPage);
    }

    /**
     * With clear false the model's rows for this type are appended, e.g. 20 shown plus 20 new
     * gives 40; with clear true they replace the list.
     */
    void refreshData(boolean clear) {
        EventModel tourDataModel = ((EventsListActivity) getActivity()).getTourDataModel();

        // When the model has nothing for this type, only the list handed to the adapter changes;
        // progress and isLoadingMore stay as they are.
        if (tourDataModel.getToursByType(type) == null || tourDataModel.getToursByType(type).isEmpty()) {
            if (clear){
                tours = new ArrayList<>();
            }
            listAdapter.setItems(tours);
        }else{
            if (clear) {
                tours.clear();
            }
            tours.addAll(tourDataModel.getToursByType(type));

            listAdapter.setItems(tours);
            operationRunning(false);
            initialized = true;
            setRefreshState(false);
        }
    }


    protected void getTours() {

        if (!initialized) {
            progress.setVisibility(View.VISIBLE);
        }

        // type 2 is the user's own events list
        if (type == 2) {
            // The "myEvents" preference holds comma separated ids; with none saved, toursReady
            // runs at once with null data and shows the empty view.
            myEventIds = prefMan.getString("myEvents", "");
            if (Utils.isEmpty(myEventIds)) {
                toursReady.setData(null);
                toursReady.run();
                return;
            }
            serviceUrl = confMan.getMyToursUrl(myEventIds);
            // Passing this makes the result arrive in onDataReady or onDataError.
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.TOUR, this, null);

        } else {
            // No model yet means nothing is loaded and the progress shown above stays visible.
            if (((EventsListActivity) getActivity()).getTourDataModel() == null) {
                return;
            }

            final List<DataRow> list = ((EventsListActivity) getActivity()).getTourDataModel().getToursByType(type);

            toursReady.setData(list);
            // Posted rather than run, so the list is updated on the handler's thread.
            handler.post(toursReady);
        }
    }

    /**
     * Codes 10 and 11 order by title+city+state ascending and descending, 12 and 13 by timestamp
     * ascending and descending; other codes do nothing.
     */
    public void sort(int type) {
        if (listAdapter == null || tours == null || this.type != 2) {
            return;
        }
        switch (type) {
            case 10:
                Collections.sort(tours, new Comparator<DataRow>() {
                    @Override
                    public int compare(DataRow item1, DataRow item2) {
                        // A null or empty title becomes "" instead of the text "null", so title
                        // null, city "Austin", state "TX" compares as "AustinTX".
                        String text1 = (TextUtils.isEmpty(item1.getValue(R.string.K_TITLE))? "" : item1.getValue(R.string.K_TITLE)) + item1.getValue(R.string.K_CITY) + item1.getValue(R.string.K_STATE);
                        String text2 = (TextUtils.isEmpty(item2.getValue(R.string.K_TITLE))? "" : item2.getValue(R.string.K_TITLE)) + item2.getValue(R.string.K_CITY) + item2.getValue(R.string.K_STATE);
                        return text1.compareTo(text2);
                    }
                });
                listAdapter.setItems(tours);
                break;
            case 11:
                Collections.sort(tours, new Comparator<DataRow>() {
                    @Override
                    public int compare(DataRow item1, DataRow item2) {
                        String text1 = (TextUtils.isEmpty(item1.getValue(R.string.K_TITLE))? "" : item1.getValue(R.string.K_TITLE)) + item1.getValue(R.string.K_CITY) + item1.getValue(R.string.K_STATE);
                        String text2 = (TextUtils.isEmpty(item2.getValue(R.string.K_TITLE))? "" : item2.getValue(R.string.K_TITLE)) + item2.getValue(R.string.K_CITY) + item2.getValue(R.string.K_STATE);
                        return text2.compareTo(text1);
                    }
                });
                listAdapter.setItems(tours);
                break;
            case 12:
                Collections.sort(tours, new Comparator<DataRow>() {
                    @Override
                    public int compare(DataRow item1, DataRow item2) {
                        // Each comparison parses both timestamp strings through DateUtil.
                        return DateUtil.getDateFromDateStr(item1.getValue(R.string.K_TIMESTAMP))
                                .compareTo(DateUtil.getDateFromDateStr(item2.getValue(R.string.K_TIMESTAMP)));
                    }
                });
                listAdapter.setItems(tours);
                break;
            case 13:
                Collections.sort(tours, new Comparator<DataRow>() {
                    @Override
                    public int compare(DataRow item1, DataRow item2) {
                        return DateUtil.getDateFromDateStr(item2.getValue(R.string.K_TIMESTAMP))
                                .compareTo(DateUtil.getDateFromDateStr(item1.getValue(R.string.K_TIMESTAMP)));
                    }
                });
                listAdapter.setItems(tours);
                break;
        }
    }

    @Override
    public void onDataReady(Object result) {
        // The result is cast to EventModel; any other type throws ClassCastException.
        EventModel tourDataModel = (EventModel) result;
        List<DataRow> list = tourDataModel.getData();
        toursReady.setData(list);
        handler.post(toursReady);
    }

    @Override
    public void onDataError(Exception e) {
        // On failure only the progress is hidden; the current list stays.
        handler.post(hideProgress);
    }

    @Override
    protected String getShareType() {
        return "show";
    }

    @Override
    public void showTourDetail(int pos) {
        DataRow row = tours.get(pos);

        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("guid", row.getValue(R.string.K_GUID));
        intent.putExtra("position", pos);
        intent.putExtra("initiator", AppSections.TOUR);
        // Request code 9876 lets the activity pick out the result of this detail screen.
        getActivity().startActivityForResult(intent, 9876);
    }

    private DataReadyRunnable toursReady = new DataReadyRunnable() {

        @Override
        public void execute() {

            // Null or empty data clears the list and shows the empty view, whose text is the my
            // events message for every type.
            if (Utils.isEmpty((List) data)) {
                tours.clear();
                showEmptyView();
            } else {
                // Hides an empty view left over from an earlier empty load once the user's events
                // are non-empty again.
                if (type == 2 && emptyView != null) {
                    // if my events list is not empty and empty view is visible
                    // -> hide it
                    emptyView.setVisibility(View.GONE);
                }
                tours = (List<DataRow>) data;
            }
            operationRunning(false);
            listAdapter.setItems(tours);
            initialized = true;

        }
    };

    /**
     * The empty view is found and styled on the first call only; later calls just make it visible.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = (RelativeLayout) view.findViewById(R.id.container);
            int contentAdditionalTextColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);


            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getString(R.string.empty_my_events_title));
            title.setTextColor(contentAdditionalTextColor);

            TextView body = (TextView) view.findViewById(R.id.body);
            body.setText(getString(R.string.empty_my_events_body));
            body.setTextColor(contentAdditionalTextColor);

            final TextView icon = (TextView) view.findViewById(R.id.icon_tv);
            icon.setText(R.string.ic_calendar);
            icon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            icon.setTypeface(FontIcon.iconTypeface);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu position indexes tours directly, so it must match the adapter order.
        DataRow data = tours.get(info.position);
        String tourId = data.getValue(R.string.K_GUID);
        switch (item.getItemId()) {
            case 5:
                deleteMyEvent(tourId);
                break;
        }

        // Returns false for every item, including after a delete.
        return false;
    }

    public void deleteMyEvent(String tourId) {
        // Prefixing a comma lets the id be matched as ",id,": "a,b,c" with id b gives ",a,b,c",
        // then ",a,c", then "a,c" after dropping the leading comma.
        myEventIds = Strings.build(new String[]{",", prefMan.getString("myEvents", "")}).replace(Strings.build(new String[]{",", tourId, ","}), ",").substring(1);
        prefMan.setString("myEvents", myEventIds);

        if (getActivity() instanceof EventsListActivity) {
            ((EventsListActivity) getActivity()).updateEventIds();
        }

        // Reloads from the updated ids, so an emptied list ends in the empty view.
        getTours();
    }

    /**
     * Before the first load completes the large centred progress is used; after it, the activity's
     * title bar indicator shows further work such as page loads.
     */
    private void operationRunning(boolean isRunning) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            if (!isRunning) {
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
}
