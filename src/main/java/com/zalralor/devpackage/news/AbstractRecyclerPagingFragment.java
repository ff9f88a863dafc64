/*
 * Base fragment for lists that load more rows as the user scrolls. It inflates a RecyclerView
 * inside a SwipeRefreshLayout and hands the RecyclerView to the subclass for setup. A
 * pull-to-refresh becomes a call to onRefreshData, and reaching the end of the list becomes a call
 * to onLoadMore; before either call, initFragmentPos records which tab of the host activity is
 * active. Paging works only after a subclass assigns layoutManager and calls
 * setupOnScrollListener. Nothing here clears isLoadingMore, so no further page is requested until
 * a subclass resets it. The data callbacks are empty, so subclasses override only the ones they
 * need.
 */
package com.zalralor.devpackage.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;

public abstract class AbstractRecyclerPagingFragment extends StatedFragment implements OnDataReadyListener {

    protected Context context;
    /**
     * Total number of rows the list can hold; more pages are requested only while the adapter
     * holds fewer items than this, so with the default of 0 no page is ever requested.
     */
    protected int rowsCount = 0;
    protected int pageCount = 0;
    protected int currPage = 1;
    protected LinearLayoutManager layoutManager;
    protected String serviceUrl;
    protected Bundle extras;
    protected final ConfigManager confMan = ConfigManager.get();
    protected final PreferenceManager prefMan = PreferenceManager.get();
    protected String commentType = "";
    protected String title;
    protected String detailController;
    protected RecyclerView recyclerView;
    protected View progress;
    protected boolean initialized;
    protected Handler handler = new Handler();
    /**
     * A value of -1 means not yet resolved; initFragmentPos fills it only once.
     */
    protected int fragmentPos = -1;
    protected SwipeRefreshLayout refreshLayout;
    protected boolean isRefreshing = false;
    protected boolean isLoadingMore = false;
    protected boolean listEnd = false;

    public abstract RecyclerView.Adapter getAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments carrying "title"; without arguments this
        // line throws.
        extras = getArguments();
        title = extras.getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.recycler_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is raised before the request starts; this class never lowers it.
                isRefreshing = true;
                initFragmentPos();
                onRefreshData();
            }
        });
        setupRecyclerView(recyclerView);
        //set the layout and colors
        v.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        return v;
    }

    /**
     * Caches the host activity's selected tab index on the first call only, so later calls keep
     * that value even if the user switches tabs; with any other host activity it stays -1.
     */
    public void initFragmentPos() {
        if (fragmentPos == -1) {
            if (getActivity() instanceof NewsActivity) {
                fragmentPos = ((NewsActivity) getActivity()).getActiveFragmentPosition();
            } else if (getActivity() instanceof RecentActivitiesListActivity) {
                fragmentPos = ((RecentActivitiesListActivity) getActivity()).getActiveFragmentPosition();
            }
        }
    }

    abstract void setupRecyclerView(RecyclerView recyclerView);

    abstract void onLoadMore();

    protected void onRefreshData() {

    }

    protected void setupOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Anchor saved at the last load trigger: the first visible position and the top offset
            // of the first child, used to tell a downward scroll into the end from a scroll back
            // up.
            private int firstVisiblePosition;
            private int topOffset;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager == null) {
                    return;
                }
                // loadmore
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= getAdapter().getItemCount() - 1
                        && getAdapter().getItemCount() < rowsCount) {
                    // Reached when the last item is fully visible and the adapter holds fewer than
                    // rowsCount items; e.g. 20 of 45 rows loaded with position 19 fully visible
                    // triggers it, while 45 of 45 does not.
                    listEnd = true;
                    if (isLoadingMore) {
                        listEnd = false;
                        return;
                    }

                    // Returns without loading when the first fully visible item has not moved past
                    // the saved position and the first child sits lower than it did then, i.e. the
                    // list is moving back up.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() <= firstVisiblePosition && recyclerView.getChildAt(0).getTop() > topOffset) {
                        L.e("test", "not in the bottom! -> return ");
                        return;
                    }

                    // Saves the new anchor before requesting, so the next end-of-list check
                    // compares against this load.
                    topOffset = recyclerView.getChildAt(0).getTop();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Set before onLoadMore so scroll events that arrive while the page loads
                    // return early above.
                    isLoadingMore = true;
                    initFragmentPos();
                    onLoadMore();

                }
            }
        });
    }

    /**
     * Empty defaults let subclasses override only the callbacks they need.
     */
    @Override
    public void onDataReady(Object data) {

    }

    @Override
    public void onDataReady(Object data, String appSection) {

    }

    @Override
    public void onDataReady(Object data, String appSection, Object tag) {

    }

    @Override
    public void onDataError(Exception exception, String message) {

    }

    @Override
    public void onDataError(Exception exception, String message, Object tag) {

    }
}
