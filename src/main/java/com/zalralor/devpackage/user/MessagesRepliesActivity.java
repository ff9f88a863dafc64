/*
 * Shows the replies under one message, using MessagesRecycleAdapter in reply mode and loading
 * pages of the chat named by the chatId extra. Pages are requested through DataAccess, whose
 * onDataReady and onDataError callbacks post the messagesReady or error runnable to handler.
 * currentPage and setOfPages track requests: a page number enters the set before its request, the
 * error path removes it and steps back, and refresh or a posted comment resets both to page 1.
 * Swiping an own message left, or choosing context item 5, deletes it on executor and then updates
 * the list through deleteHandler.
 */
package com.zalralor.devpackage.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnMessageClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessagesRepliesActivity extends BaseActivity implements 	
		OnUserActionCommentPost,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
		SwipeRefreshLayout.OnRefreshListener
{

	public static final String TAG = MessagesRepliesActivity.class.getName();

	private MessagesRecycleAdapter listAdapter;
	private OnMessageClickListener messageClickListener;
	private RelativeLayout progress, emptyView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MessagesModel messagesModel;
	/**
	 * Collects the rows of every loaded page and is handed to the adapter after each change; the
	 * adapter copies it.
	 */
	List<DataRow> dataList = new ArrayList<>();

	/**
	 * Page numbers already requested, so neither scrolling nor getMessages(boolean) fetches the
	 * same page twice.
	 */
	HashSet<Integer> setOfPages = new HashSet<>();

	private int currentPage = 1;

	/**
	 * True from a scroll-triggered page request until its success or error runnable runs, and it
	 * blocks further scroll loads in the meantime.
	 */
	private boolean isLoading = false;

	private String parentId, chatId, userId, interlocutorId;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_messages_list );

		userId = extras.getString("userId");
		parentId = extras.getString("parentId");
		chatId = extras.getString("chatId");
		interlocutorId = extras.getString("interlocutor_id");

		messageClickListener = new OnMessageClickListener(this, interlocutorId, parentId, this);

		configToolBar(getString(R.string.messages));

		ViewBuilder.addFontIconToToolBar(toolbar, R.string.ic_content_comment)
				.setOnClickListener(messageClickListener);
		userId = extras.getString("userId");
		parentId = extras.getString("parentId");

		ViewBuilder.windowBackground(findViewById(R.id.content));

		progress = (RelativeLayout) findViewById( R.id.progress_component_large );

		swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setOnRefreshListener(this);

		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

		final RecyclerView recycler = (RecyclerView) findViewById(android.R.id.list);
		recycler.addItemDecoration(new DividerItemDecoration(recycler.getContext(),
				linearLayoutManager.getOrientation()));
		recycler.setLayoutManager(linearLayoutManager);

		// Own messages are recognised by the userId stored in preferences, not by the userId
		// extra.
		listAdapter = new MessagesRecycleAdapter( this, prefMan.getString( "userId" ) );
		recycler.setAdapter(listAdapter);

		setupOnScrollListener(recycler, linearLayoutManager);

		listAdapter.setIsReplies(true);

		// Only a left swipe is enabled, with no drag directions; swipes arrive in onSwiped.
		RecyclerItemTouchHelper itemTouchCallback =
				new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);

		new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recycler);

		ViewBuilder.windowBackground(recycler);

		// Requests page 1, which goes through only while page 1 is not yet in setOfPages.
		getMessages( false );

		// Created on the thread running onCreate, so runnables posted from the executor in
		// deleteMessage run on that thread's looper.
		deleteHandler = new Handler();
	}

	private void setupOnScrollListener(final RecyclerView recycler, final LinearLayoutManager linearLayoutManager) {

		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

			private int topOffset, firstVisiblePosition;

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// True once the last row is completely visible.
				boolean reachBottom = linearLayoutManager.findLastCompletelyVisibleItemPosition() >= listAdapter.getItemCount() - 1;
				if (reachBottom && !isLoading) {

					if (recyclerView.getChildCount() == 0) return;

					// This counts as a scroll upward since the last load: the first fully visible
					// position has not moved past the recorded one, and the top child sits lower
					// than before. Then no page is requested. Example: if position 3 was recorded
					// at offset -20, a scroll that shows position 3 again at offset 0 returns
					// here.
					boolean empty = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
							<= firstVisiblePosition && recyclerView.getChildAt(0).getTop() > topOffset;

					if(empty) {
						L.e("test", "not in the bottom! -> return ");
						return;
					}
					// Recorded only when a load is considered, as the reference for the check
					// above.
					topOffset = recyclerView.getChildAt(0).getTop();
					firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

					// Example: with pages 1 and 2 in the set and currentPage 2, reaching the
					// bottom moves to 3, records it and requests it.
					if(!setOfPages.contains(currentPage + 1)) {
						currentPage++;
						setOfPages.add(currentPage);

						isLoading = true;
						showLoading(isLoading);
						getMessages(false, currentPage);
					}
				}
			}
		});
	}

	/**
	 * The adapter placeholder follows isLoading: it is added at the end while a page loads and
	 * removed when the page finishes.
	 */
	private void showLoading(boolean show){
		listAdapter.addLoadItem(show);
	}

	/**
	 * fresh picks getFreshData over getData, and both report back to this activity's onDataReady
	 * or onDataError.
	 */
	private void getMessages(boolean fresh, int page) {
		if(emptyView != null)
			emptyView.setVisibility( View.GONE );

		operationRunning( true );

		serviceUrl = confMan.getMessagesChat( chatId, page );

		if(fresh)
			DataAccess.newInstance().getFreshData( serviceUrl, AppSections.MESSAGE_REPLIES, this );
		else
			DataAccess.newInstance().getData( serviceUrl, AppSections.MESSAGE_REPLIES, this );
	}

	private void getMessages(boolean fresh) {
		if(!setOfPages.contains(currentPage)) {
			setOfPages.add(currentPage);
			getMessages(fresh, currentPage);
		}
	}

	/**
	 * Before the first successful load, the large progress view is used; after that, the window's
	 * indeterminate indicator is used. The container is disabled while a request runs.
	 */
	private void operationRunning( boolean running )
	{
		if ( initialized )
			setProgressBarIndeterminateVisibility( running );
		else
			progress.setVisibility( running ? View.VISIBLE : View.GONE );

		findViewById( R.id.window_container ).setEnabled( !running );

	}

	@Override
	public void onDataError( Exception ex )
	{
		handler.post( error );
	}

	@Override
	public void onDataReady( Object data )
	{
		// Kept in a field for messagesReady, which reads it when the posted runnable runs.
		messagesModel = (MessagesModel) data;
		handler.post( messagesReady );
	}

	private Runnable messagesReady = new Runnable()
	{

		@Override
		public void run()
		{
			isLoading = false;
			showLoading(isLoading);

			// Page 1 replaces the list, which is how a refresh or a new comment shows current
			// data; later pages append.
			if(currentPage == 1){
				dataList.clear();
				swipeRefreshLayout.setRefreshing(false);
			}

			addNewItems(messagesModel.getData());

			listAdapter.setItems( dataList );

			operationRunning( false );

			initialized = true;
		}

	};

	private Runnable error = new Runnable()
	{

		@Override
		public void run()
		{
			isLoading = false;
			showLoading(isLoading);

			// Rolls back so the failed page can be requested again. For example, a failed page 3
			// leaves currentPage at 2 with 3 out of the set, while a failed page 1 stays at 1.
			setOfPages.remove(currentPage);
			if(currentPage > 1)
				currentPage--;

			swipeRefreshLayout.setRefreshing(false);

			operationRunning( false );
		}

	};


	@Override
	public void onCommentPostedSuccessfully(String message)
	{
		// Resets paging and reloads page 1 without the cache. dataList is cleared when the result
		// arrives, through the page-1 branch in messagesReady.
		currentPage = 1;
		setOfPages.clear();
		getMessages( true );
	}

	/**
	 * Builds the empty-state texts once, on first use, and afterwards only shows the view;
	 * getMessages hides it again.
	 */
	private void showEmptyView()
	{
		if ( emptyView == null )
		{
			emptyView = (RelativeLayout) findViewById( R.id.container );
			final int c = ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR );
			TextView tv = (TextView) findViewById( R.id.title );
			tv.setText( getString( R.string.no_messages ) );
			tv.setTextColor( c );
			tv = (TextView) findViewById( R.id.body );
			tv.setText( getString( R.string.no_messages_body ) );
			tv.setTextColor( c );
		}
		emptyView.setVisibility( View.VISIBLE );
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int itemId = item.getItemId();

		if (itemId == 5) {
			deleteMessage(info.position);
		}

		return false;
	}

	/**
	 * The row is captured before the request, so the later removal deletes that object even if
	 * positions shift meanwhile. The response is not inspected: the row is removed once the call
	 * returns.
	 */
	private void deleteMessage(final int position) {
		final DataRow row = dataList.get(position);
		final String url = confMan.getMessagesDeleteUrl(row.getValue(R.string.K_ID));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpClient.get().makeHttpGetRequestGetString(url);
				deleteHandler.post(new Runnable() {
					@Override
					public void run() {
						dataList.remove(row);
						listAdapter.setItems(dataList);
					}
				});
			}
		});
	}

	Handler deleteHandler;

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
		// A swipe deletes only rows of the user's own messages.
		if (viewHolder instanceof MessagesRecycleAdapter.MyMessageViewHolder) {
			deleteMessage(position);
		}
	}

	/**
	 * If the last incoming row already exists in dataList, the whole batch is skipped, which keeps
	 * a repeated page from being appended twice. This relies on DataRow equality, and an empty
	 * batch adds nothing.
	 */
	private void addNewItems(List<DataRow> items){
		int index = -1;
		if(items.size() > 0){
			DataRow row = items.get(items.size() - 1);
			index = dataList.indexOf(row);
		}

		if(index == -1)
			dataList.addAll(items);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		setOfPages.clear();
		dataList.clear();
		getMessages( true );
	}
}
