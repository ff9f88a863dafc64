/*
 * Shows event listings as tabs (upcoming, past and, when enabled, my events) in a ViewPager,
 * loading each list through DataAccess with the current search text, page and sort order. getTours
 * builds the service URL and starts a request. onDataReady posts showsReady to the handler, which
 * builds the tabs on the first result and afterwards only asks the existing fragments to refresh.
 * Sort choices arrive through the injected subject, update the sort string, reload page 1 and are
 * forwarded to every list fragment. Toolbar search reloads at once on submit or clear, and after a
 * two-second pause while typing.
 */
package com.zalralor.devpackage.events;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.Subject;

import javax.inject.Inject;

public class EventsListActivity extends BaseActivity {

    public static final String TAG = EventsListActivity.class.getName();
    /**
     * Static, so the chosen sort order is shared by every instance of this activity and its
     * subclass. An empty string means no sort value is sent.
     */
    private static String sorting = "";
    private SearchView search;
    /**
     * Filter sent with every request; getTours(int) reuses it so that paging keeps the current
     * search.
     */
    private String lastSearch = "";
    /**
     * Page of the last filtered request; refreshData treats 1 as a fresh list rather than an added
     * page.
     */
    protected int currPage = 1;
    private EventModel dataModel;
    /**
     * Posted with a delay from onQueryTextChange; it carries the typed text in data and loads page
     * 1 for it when it finally runs.
     */
    private DataReadyRunnable searchRunnable = new DataReadyRunnable() {
        @Override
        public void execute() {
            getTours((String) data, 1);
        }
    };
    // sorting types
    public static final int TITLE_ASC = 10;
    public static final int TITLE_DESC = 11;
    public static final int WHEN_ASC = 12;
    public static final int WHEN_DESC = 13;

    /**
     * Request code matched in onActivityResult; a RESULT_OK reply carries an "itemId" extra to
     * remove from the last tab.
     */
    public static final int REQUEST_CODE_CANCEL_GOING = 9876;

    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    protected RelativeLayout progress;
    protected int totalTabCount;
    /**
     * Snapshot of the "myEvents" preference; onResume compares it with the stored value to decide
     * whether the last tab must reload.
     */
    private String myEventIds;

    /**
     * Position of the past tab, or -1 when there is none; refreshData uses it to tell whether the
     * second tab is the past list.
     */
    private int mPastTabIndex = -1;
    private TabLayout mTabLayout;
    /**
     * Stays null in EventsSessionsListActivity, which adds no toolbar buttons, so setSortButton
     * checks for null.
     */
    protected View btnSort;

    private CompositeDisposable mSubs = new CompositeDisposable();
    @Inject
    Subject<EventResult> mSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tablayout);
        GATrackingHelper.trackScreen(GAScreen.EVENT);

        // Falls back to the generic events caption when no title was set before onCreate.
        title = Utils.isEmpty(title) ? getString(R.string.events) : title;
        configToolBar(title);

        // The sessions subclass gets neither the search button nor the sort button.
        if (!(this instanceof EventsSessionsListActivity)) {
        addFontIconToToolBar(R.string.ic_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchView();
            }
        });

        btnSort = addFontIconToToolBar(R.string.ic_sort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortTypeAlertDialog.newInstance().show(getSupportFragmentManager(), "");
            }
        });
        }

        // Baseline for the change check in onResume.
        myEventIds = prefMan.getString("myEvents", "");

        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        ((App) getApplication()).getComponent().inject(this);

        // The inject call above must run first, because mSubject is null until then. Each result
        // changes the sort and reloads page 1, then also sorts every list fragment already in the
        // pager.
        mSubs.add(mSubject.subscribe(evnt -> {
            changeSortType(evnt.getResultCode());
            int count;
            // Before the first response the pager has no adapter, so getCount throws and the
            // fragment loop is skipped; the reload started by changeSortType still runs.
            try {
                count = viewPager.getAdapter().getCount();
            } catch (NullPointerException e) {
                return;
            }
            for (int i = 0; i < count; i++) {
                if (((TabPagerAdapter)viewPager.getAdapter()).getItem(i) instanceof EventsSimpleListFragment) {
                    ((EventsSimpleListFragment) ((TabPagerAdapter) viewPager.getAdapter())
                            .getItem(i)).sort(evnt.getResultCode());
                }
            }
        }));

        initAdNetwork();

        // First load is page 1 with an empty filter; its result triggers setupViewPager.
        getTours(lastSearch, 1);
    }

    //---------------------------------------------------------
    // UI Methods
    //---------------------------------------------------------

    public void setSearchView() {

        if (toolbar == null) {
            return;
        }

        search = (SearchView) toolbar.findViewById(R.id.search_view);
        if (search == null) {
            return;
        }

        search.setVisibility(View.VISIBLE);

        search.setQueryHint(getString(R.string.search));

        // Expands the view so the text field shows at once instead of only the icon.
        search.setIconified(false);

        ViewGroup.LayoutParams layoutParams = search.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        search.setLayoutParams(layoutParams);

        int searchTextColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
        int buttonColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);

        // The hint uses the title text color at alpha 126 of 255, about half opacity.
        new SearchViewFormatter()
                .setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
                .setInsideSearchIconVisible(false)
                .setSearchTextColorResource(searchTextColor)
                .setSearchHintColorResource(Color.argb(126, Color.red(searchTextColor), Color.green(searchTextColor), Color.blue(searchTextColor)))
                .setSearchCloseColorResource(buttonColor)
                .setSearchIconOutsideColorResource(buttonColor)
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .format(search);

        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewBuilder.showSoftKeyboard(search);
                }
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Cancels a pending delayed search so that it cannot replace the submitted one
                // later.
                handler.removeCallbacks(searchRunnable);
                getTours(query, 1);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the field reloads the unfiltered list at once. Other text restarts a
                // 2000 ms timer, so only the text present once typing stops for two seconds is
                // searched.
                if (TextUtils.isEmpty(query)) {
                    handler.removeCallbacks(searchRunnable);
                    getTours("", 1);
                } else {
                    handler.removeCallbacks(searchRunnable);
                    searchRunnable.setData(query);
                    handler.postDelayed(searchRunnable, 2000);
                }
                return false;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                search.setVisibility(View.GONE);
                return false;
            }
        });
    }

    //---------------------------------------------------------
    // General methods
    //---------------------------------------------------------

    protected void getTours(int newPage) {
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getToursUrl(categoryId, newPage, lastSearch, sorting);
        DataAccess.newInstance().getData(serviceUrl, AppSections.TOUR, this);
    }

    /**
     * Records the page and filter, then requests; the reply comes back through onDataReady or
     * onDataError.
     */
    protected void getTours(String filter, int page) {
        currPage = page;
        lastSearch = filter;
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getToursUrl(categoryId, page, filter, sorting);
        DataAccess.newInstance().getData(serviceUrl, AppSections.TOUR, this);
    }

    /**
     * Maps a sort result code to the request value, e.g. WHEN_DESC (13) gives "when_desc"; any
     * other code clears the sort. Every call reloads page 1 with the current filter.
     */
    protected void changeSortType(int type) {
        switch (type) {
            case TITLE_ASC:
                sorting = "title_asc";
                break;
            case TITLE_DESC:
                sorting = "title_desc";
                break;
            case WHEN_ASC:
                sorting = "when_asc";
                break;
            case WHEN_DESC:
                sorting = "when_desc";
                break;
            default:
                sorting = "";
        }
        getTours(lastSearch, 1);
    }

    protected void refreshMyTours() {
        // Assumes my events is the last tab, at totalTabCount - 1, and that it holds an
        // EventsSimpleListFragment.
        EventsSimpleListFragment fragment = ((EventsSimpleListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount - 1));
        fragment.getTours();
    }

    //---------------------------------------------------------
    // Model Getters
    //---------------------------------------------------------

    public EventModel getTourDataModel() {
        // Null until the first response has been handled by showsReady.
        return dataModel;
    }

    //---------------------------------------------------------
    // Response Handling
    //---------------------------------------------------------

    private DataReadyRunnable showsReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            // The first result builds the tabs; later results from a new search, sort or page only
            // refresh the existing fragments.
            dataModel = (EventModel) data;

            if (!initialized) {
                setupViewPager(viewPager);
            } else {
                refreshData();
            }

            handler.postAtTime(hideProgress, 1500);

            initialized = true;
        }
    };

    /**
     * Tabs are added in a fixed order (upcoming with page 1, past with page 0, my events with page
     * 2), each only when present, so their positions shift. The same conditions are checked again
     * below to attach custom tab views at matching indexes.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.removeAllViews();
        viewPager.setOffscreenPageLimit(3);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        String upcomingTabCaption = getString(R.string.upcoming_shows).toUpperCase();
        String pastTabCaption = getString(R.string.past_shows).toUpperCase();
        String myEventsTabCaption = getString(R.string.my_events).toUpperCase();

        if (dataModel.hasFutureShows()) {
            adapter.addFragment(createListFragment(categoryId, 1), upcomingTabCaption);
        }

        if (dataModel.hasPastShows()) {
            adapter.addFragment(createListFragment(categoryId, 0), pastTabCaption);
        }

        // The my-events tab needs social features and is left out for one specific app id.
        if (confMan.isSocialEnabled() && !App.get().getString(R.string.app_id).equals("122644")) {
            adapter.addFragment(createListFragment(categoryId, 2), myEventsTabCaption);
        }

        viewPager.setAdapter(adapter);

        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        // tabIndex walks the added tabs. For example, with no upcoming shows but past shows and
        // social enabled, past gets index 0 and is selected, my events gets index 1, and
        // totalTabCount becomes 2.
        int tabIndex = 0;

        if (dataModel.hasFutureShows()) {
            View tabView = ViewBuilder.setUpTabView(upcomingTabCaption, null, context);
            tabView.setSelected(true);
            mTabLayout.getTabAt(0).setCustomView(tabView);
            tabIndex = 1;
        }
        if (dataModel.hasPastShows()) {
            View tabView = ViewBuilder.setUpTabView(pastTabCaption, null, context);
            if (tabIndex == 0) {
                tabView.setSelected(true);
            }
            mPastTabIndex = tabIndex;
            mTabLayout.getTabAt(tabIndex).setCustomView(tabView);
            tabIndex++;
        }
        if (confMan.isSocialEnabled() && !App.get().getString(R.string.app_id).equals("122644")) {
            View tabView = ViewBuilder.setUpTabView(myEventsTabCaption, null, context);
            mTabLayout.getTabAt(tabIndex).setCustomView(tabView);
            tabIndex++;
        }

        totalTabCount = tabIndex;

        // With one tab or none, the tab strip is hidden.
        if (tabIndex <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Sorting is offered on every tab except past.
                setSortButton(true);
                String tabName = mTabLayout.getTabAt(arg0).getText().toString();
                if (upcomingTabCaption.equals(tabName)) {
                    GATrackingHelper.trackScreen(GAScreen.EVENTS_UPCOMING_TAB);
                } else if (pastTabCaption.equals(tabName)) {
                    GATrackingHelper.trackScreen(GAScreen.EVENTS_PAST_TAB);
                    setSortButton(false);
                } else if (myEventsTabCaption.equals(tabName)) {
                    GATrackingHelper.trackScreen(GAScreen.EVENTS_MY_EVENTS_TAB);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mTabLayout.setPadding(0, 0, 0, 0);

        requestAd();
    }

    private void setSortButton(Boolean isSort) {
        if (btnSort != null) {
            if (isSort) {
                btnSort.setVisibility(View.VISIBLE);
            } else {
                btnSort.setVisibility(View.GONE);
            }
        }
    }

    protected Fragment createListFragment(String categoryId, int page) {
        return EventsSimpleListFragment.newInstance(categoryId, page);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Another screen may change the "myEvents" preference. When it differs after the tabs
        // exist, the snapshot is updated and the last tab reloads.
        String tmp = prefMan.getString("myEvents", "");

        boolean sameIds = tmp.equals(myEventIds);
        if (initialized && !sameIds) {
            myEventIds = tmp;
            refreshMyTours();
        }
    }

    public void updateEventIds() {
        // Resyncs the snapshot so that the next onResume does not reload for a change that is
        // already handled.
        myEventIds = prefMan.getString("myEvents", "");
    }

    @Override
    protected void onDestroy() {
        // Both runnables are disabled and the subscription disposed before super.onDestroy, so
        // queued callbacks and sort events do not act on this activity afterwards.
        showsReady.setEnabled(false);
        hideProgress.setEnabled(false);
        mSubs.dispose();
        super.onDestroy();
    }

    private StateCheckRunnable hideProgress = new StateCheckRunnable() {

        @Override
        public void execute() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onDataError(Exception e) {
        // An error only hides the spinner; the current tabs stay as they are.
        handler.post(hideProgress);
    }

    @Override
    public void onDataReady(Object data) {
        // The data is handed to showsReady and handled on the handler's thread.
        showsReady.setData(data);
        handler.post(showsReady);
    }

    /**
     * Refreshes the first page always, and the second only when it is the past list (mPastTabIndex
     * == 1), so a my-events tab in second place is not refilled with search results.
     */
    private void refreshData() {
        Fragment f = viewPager.getAdapter().getCount() > 0 ? ((TabPagerAdapter) viewPager.getAdapter()).getItem(0) : null;
        Fragment f2 = viewPager.getAdapter().getCount() > 1 ? ((TabPagerAdapter) viewPager.getAdapter()).getItem(1) : null;

        boolean isFirstPage = currPage == 1;

        if(f instanceof EventsSimpleListFragment) {
            ((EventsSimpleListFragment) f).refreshData(isFirstPage);
        }

        if(f2 instanceof EventsSimpleListFragment && mPastTabIndex == 1) { // the second tab is the past shows, not My events
            ((EventsSimpleListFragment) f2).refreshData(isFirstPage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cancel reply names an item to drop from the last tab, which holds my events. Both
        // fragment types are handled because the sessions subclass fills its tabs with
        // EventsSessionsListFragment.
        if (requestCode == REQUEST_CODE_CANCEL_GOING && resultCode == RESULT_OK) {
            Fragment f = ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount - 1);

            if(f instanceof EventsSimpleListFragment) {
                ((EventsSimpleListFragment) f).deleteMyEvent(data.getStringExtra("itemId"));
            } else if(f instanceof EventsSessionsListFragment) {
                ((EventsSessionsListFragment) f).deleteMyEvent(data.getStringExtra("itemId"));
            }
        }
    }
}
