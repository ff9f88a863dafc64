/*
 * Shows a tappable list of link rows fetched from a book-extras URL built from the intent's DATA
 * extra, opening each in a web screen. onCreate themes the views, builds the RecyclerView around
 * the initially empty links list, shows the progress view and starts getData with this activity as
 * the callback. onDataReady and onDataError post runnables to the handler, which swap the
 * adapter's list or just hide the progress view. Subclasses can change the title, the fetch, the
 * model cast and the click action through the protected hooks.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.items.BookBuyUrlsModel;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class BaseLinksListActivity extends BaseActivity {

    /**
     * Intent extra key whose string value is passed to ConfigManager to build the request URL.
     */
    public static final String DATA = "data";

    /**
     * Backing list shared with the adapter; empty until the data runnable replaces it with the
     * fetched rows.
     */
    private ArrayList<DataRow> links = new ArrayList<>();
    private View progress;
    private SimpleStringRecyclerViewAdapter listAdapter;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links_list);

        // Subclasses that are LinksActivity skip the BUY_BOOK screen hit.
        if (!(this instanceof LinksActivity)) GATrackingHelper.trackScreen(GAScreen.BUY_BOOK);

        findViewById(R.id.window_container).setBackgroundColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        // Get progress
        progress = findViewById(R.id.progress_component_large);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupRecyclerView(recyclerView);

        setDefaultTitle();
        configToolBar();

        // Progress stays visible until either the data or the error runnable hides it.
        progress.setVisibility(View.VISIBLE);
        getData();
    }

    /**
     * Keeps a non-empty title already set and otherwise falls back to the links string; subclasses
     * override this for their own default.
     */
    protected void setDefaultTitle() {
        title = Utils.isEmpty(title) ? getString(R.string.links) : title;
    }

    // region Recycler View Async methods
    //----------------------------------------------------------------------------------------------------------------------------------

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter starts on the empty links list, so the list renders blank until setItems is
        // called.
        listAdapter = new SimpleStringRecyclerViewAdapter(links);
        recyclerView.setAdapter(listAdapter);
    }

    @SuppressWarnings("WeakerAccess")
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<DataRow> values;

        public SimpleStringRecyclerViewAdapter(List<DataRow> items) {
            values = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_review_item, parent, false);
            // Every row shares the same list-row styling, applied once per inflated view rather
            // than on each bind.
            ViewBuilder.listViewRow(view, -1);
            return new VHItem(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final DataRow dataItem = values.get(position);

            final VHItem item = (VHItem) viewHolder;

            item.mBoundString = dataItem.getValue(R.string.K_TITLE);
            item.mTextView.setText(item.mBoundString);

            // The listener is set again on every bind because holders are recycled; the captured
            // dataItem is the row for this position at bind time.
            item.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(dataItem);
                }
            });
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        public class VHItem extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mTextView;
            public String mBoundString;

            public VHItem(View view) {
                super(view);
                mView = view;
                mTextView = (TextView) view.findViewById(R.id.review_source_tv);
                mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }

        /**
         * Replaces the reference rather than copying, then redraws all rows since no finer change
         * information is available.
         */
        public void setItems(List<DataRow> items) {
            values = items;
            notifyDataSetChanged();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //endregion

    // region Async DAO calls
    //----------------------------------------------------------------------------------------------------------------------------------

    protected void getData() {
        // Passes this activity as the callback, so the result arrives through onDataReady or
        // onDataError.
        final String uri = ConfigManager.get().getBookExtrasUrl(getIntent().getStringExtra(DATA));
        DataAccess.newInstance().getFreshData(uri, "BookBuyUrls", this);
    }

    /**
     * Subclasses override this to cast to their own model type; any other object here throws
     * ClassCastException.
     */
    protected AbstractDataRowModel getTypedData(Object data) {
        return (BookBuyUrlsModel) data;
    }

    protected void clickItem(DataRow dataItem) {
        // The row's title and music-URL values become the web screen's title and url extras.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", dataItem.getValue(R.string.K_TITLE));
        intent.putExtra("url", dataItem.getValue(R.string.K_MUSIC_URL));
        startActivity(intent);
    }

    @Override
    public void onDataReady(Object data) {
        // The result is stored on the runnable and run through the handler, so the views are
        // touched from the handler's thread rather than the callback's.
        dataReady.setData(data);
        handler.post(dataReady);
    }

    private DataReadyRunnable dataReady = new DataReadyRunnable() {
        public void execute() {
            // Unchecked cast of the model's data to ArrayList; the field and the adapter then
            // point at the same new list.
            links = (ArrayList) getTypedData(data).getData();
            listAdapter.setItems(links);
            progress.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    private StateCheckRunnable error = new StateCheckRunnable() {
        public void execute() {
            // On failure only the spinner goes; the list keeps whatever it showed, which is empty
            // on the first load.
            progress.setVisibility(View.GONE);
        }
    };

    //----------------------------------------------------------------------------------------------------------------------------------
    //endregion

    @Override
    protected void onDestroy() {
        // Both runnables are marked disabled before the base teardown runs.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

}
