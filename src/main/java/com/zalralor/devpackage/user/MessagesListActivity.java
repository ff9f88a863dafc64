/*
 * Shows the current user's message threads in a RecyclerView and keeps them loaded. getMessages
 * passes the threads URL to DataAccess with the activity as listener, and onDataReady or
 * onDataError then posts one of two runnables to handler, which update the list, spinners and
 * empty view. The initialized flag, shared by both runnables and operationRunning, limits the
 * large progress view to the time before the first result. A delete, by context menu or swipe,
 * sends a request on executor for the row at the given position in the loaded model.
 */
package com.zalralor.devpackage.user;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Class MessagesListActivity Displays the message threads of the current user.
 */
public class MessagesListActivity extends BaseActivity implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String      TAG              = MessagesListActivity.class.getName();
    private             MessagesRecycleAdapter listAdapter;
    private             RelativeLayout         progress;
    private             RelativeLayout         emptyView;
    /**
     * Set only by messagesReady, so deleteMessage can look up row ids only after a non-empty load
     * has arrived.
     */
    private             MessagesModel          messagesModel;
    private             List<DataRow>          items;
    private             SwipeRefreshLayout     swipeRefreshLayout;

    /**
     * Success path, posted by onDataReady after it has checked that the thread list is non-empty;
     * data holds the MessagesModel passed in through setData.
     */
    private DataReadyRunnable messagesReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // Stops the pull-to-refresh spinner for every load, whether or not it came from a
            // swipe.
            swipeRefreshLayout.setRefreshing(false);
            messagesModel = (MessagesModel) data;
            items = messagesModel.getRootMessages();
            listAdapter.setItems(items);
            // emptyView stays null until showEmptyView first runs, so this hides the placeholder
            // only when an earlier empty or failed load has shown it.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            operationRunning(false);
            // Set after operationRunning(false), so that call still hides the large progress view
            // on the first load; later loads leave it alone.
            initialized = true;
        }
    };

    /**
     * Failure path, also used when the service returns no threads: the list is cleared and the
     * placeholder is shown instead of an empty RecyclerView.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            swipeRefreshLayout.setRefreshing(false);
            listAdapter.clearItems();
            showEmptyView();
            operationRunning(false);
            initialized = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);
        configToolBar(getString(R.string.messages));
        GATrackingHelper.trackScreen(GAScreen.MESSAGES);

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new MessagesRecycleAdapter(this, prefMan.getString("userId"));
        recyclerView.setAdapter(listAdapter);
        ViewBuilder.windowBackground(recyclerView);
        // Registering the list lets long-press menu choices reach onContextItemSelected.
        registerForContextMenu(recyclerView);
        findViewById(R.id.swipe_refresh_layout).setEnabled(false);

        getMessages(false);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the threads are fetched again when the user comes back to
        // this screen.
        getMessages(false);
    }

    /**
     * fresh is true only from onRefresh; create and resume use getData instead of getFreshData.
     * The result comes back through onDataReady or onDataError.
     */
    private void getMessages(boolean fresh) {
        operationRunning(true);
        serviceUrl = confMan.getMessagesThreads(1);
        if (fresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.MESSAGES, this);
        } else {
            DataAccess.newInstance().getData(serviceUrl, AppSections.MESSAGES, this);
        }
    }

    /**
     * Disables the content view while a request runs; the large progress view is switched only
     * until initialized is set by the first result.
     */
    private void operationRunning(boolean yes) {
        if (!initialized) {
            progress.setVisibility(yes ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.content).setEnabled(!yes);
    }

    @Override
    protected void onDestroy() {
        // Both runnables are switched off before teardown because a load started earlier may still
        // post them to handler after the activity is gone.
        messagesReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataError(Exception exception) {
        // Errors take the same handler route as results, so all view changes for a load happen
        // where handler runs.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object object) {
        MessagesModel model = (MessagesModel) object;

        // An empty thread list goes to the error runnable, so the user sees the no-messages
        // placeholder rather than a blank list.
        if (model.getRootMessages().size() > 0) {
            messagesReady.setData(object);
            handler.post(messagesReady);
        } else {
            handler.post(error);
        }
    }

    private void showEmptyView() {
        // The placeholder is bound and themed once; later calls only make it visible again, and
        // messagesReady hides it after a good load.
        if (emptyView == null) {
            emptyView = (RelativeLayout) findViewById(R.id.container);
            int color = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(getString(R.string.no_messages));
            title.setTextColor(color);
            TextView body = (TextView) findViewById(R.id.body);
            body.setText(getString(R.string.no_messages_body));
            body.setTextColor(color);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void deleteMessage(final int position) {
        // The delete request runs on executor so the network call stays off the UI thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The row is looked up by position in messagesModel.getData() when the task runs,
                // and its K_ID value goes into the delete URL.
                String url = confMan.getMessagesDeleteUrl(messagesModel.getData().get(position).getValue(R.string.K_ID));
                // The response string is not read, and the list is not reloaded here.
                HttpClient.get().makeHttpGetRequestGetString(url);
            }
        });
    }

    // region =========================================Context Menu=======================================================

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Menu.FIRST + 4 is the item this activity treats as delete; info.position is the
        // long-pressed row.
        if (item.getItemId() == Menu.FIRST + 4) {
            deleteMessage(info.position);
        }
        // Returning false lets the normal context menu processing go on.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

        // Only rows bound as MyMessageViewHolder are deleted; a swipe on any other holder type
        // does nothing.
        if (viewHolder instanceof MessagesRecycleAdapter.MyMessageViewHolder) {
            deleteMessage(position);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for fresh data; messagesReady or error stops the spinner.
        getMessages(true);
    }


}
