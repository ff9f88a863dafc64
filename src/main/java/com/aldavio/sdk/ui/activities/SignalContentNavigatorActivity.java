/*
 * Shows signal activations as a list that the user can tap to open or swipe to delete, with the
 * rows supplied by ContentListAdapter. onCreate checks that the layout and list resources exist,
 * inflates the layout and registers a broadcast receiver that reloads the adapter whenever new
 * activations arrive. It then attaches a swipe listener whose dismiss callback asks the SignalUI
 * client, when one is set, whether each card may be deleted. onDestroy unregisters the receiver,
 * and onPause and onResume report each lifecycle change to Signal.
 */
package com.aldavio.sdk.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.SignalUIActivityClient;
import com.aldavio.sdk.ui.SwipeListViewTouchListener;
import com.aldavio.sdk.ui.internal.SignalResources;
import com.aldavio.sdk.ui.internal.SignalUIInternal;
import com.aldavio.sdk.ui.internal.adapters.ContentListAdapter;

/**
 * Activity for displaying signal contents as a list-view.
 */
public class SignalContentNavigatorActivity extends Activity implements
		AdapterView.OnItemClickListener, SignalUIActivityClient {

	private static final String LAYOUT_NAVIGATOR = "signal_content_navigator_layout";
	private static final String ID_LIST = "signal_content_list";
	private static final String TAG = "SonicContentNavigatorActivity";

	private BroadcastReceiver mActivationReceiver = null;
	private ContentListAdapter mListAdapter;
	private ListView listView;
	private SwipeListViewTouchListener mSwipeListener;

	@Override
	public Boolean canActivate(SignalUI signalUI,
			SignalActivation signalActivation) {
		// Only activations that report themselves as list views are claimed by this activity.
		return signalActivation.isListView();
	}

	public void closeClicked(View closeButton) {
		this.finish();
	}

	/**
	 * Returns null until onCreate has looked up the list view.
	 */
	public ListView getContentListView() {
		return this.listView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SignalResources iRes = SignalUIInternal.getInternal().getResources();

		// Throws a RuntimeException naming every missing resource before setContentView runs, so a
		// bad layout name fails here rather than at findViewById.
		iRes.confirmResourcesExist(LAYOUT_NAVIGATOR, ID_LIST);

		this.setContentView(iRes.getResourceLayout(LAYOUT_NAVIGATOR));

		// The adapter is created before the receiver is registered, so a broadcast arriving right
		// after registration finds an adapter to reload.
		this.mListAdapter = new ContentListAdapter(this);

		// Register receiver to reload the list when new activations are received.
		IntentFilter acFilter = new IntentFilter();
		acFilter
				.addAction("com.aldavio.sdk.ACTION_ACTIVATIONS_RECEIVED");
		this.mActivationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log
						.v(
								"SonicContentNavigatorActivity",
								"[Code Processing] Reloading activations");
				if (SignalContentNavigatorActivity.this.mListAdapter != null) {
					SignalContentNavigatorActivity.this.mListAdapter.reload();
				}
			}
		};

		// This registration is paired with the unregister in onDestroy, and the field keeps the
		// instance needed for that call.
		this.registerReceiver(this.mActivationReceiver, acFilter);

		this.listView = (ListView) this.findViewById(iRes
				.getResourceId(ID_LIST));
		this.listView.setAdapter(this.mListAdapter);
		this.listView.setOnItemClickListener(this);
		this.mSwipeListener = new SwipeListViewTouchListener(this.listView,
				new SwipeListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onClick(ListView view, int position) {
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// The positions come highest first, so each deletion leaves the lower
						// positions still pointing at their items. For example, with [5, 2], item
						// 5 is removed first and index 2 is unchanged.
						for (int position : reverseSortedPositions) {

						  // Allow the user to disallow deletion if the
						  // client callback is implemented.

						  Boolean exec = true;
						  // With no client, every card is deleted. With a client,
						  // canDeleteListCard decides for each card, and a null answer also counts
						  // as allowed.
						  if (SignalUI.get().getClient() != null)
						  {
						 SignalActivation ac = (SignalActivation)
						 SignalContentNavigatorActivity.this.mListAdapter.getItem(position);
								exec = SignalUI.get().getClient().canDeleteListCard(ac);
						  }

							if (exec == null || exec)
								SignalContentNavigatorActivity.this.mListAdapter
										.deleteItem(position);
						}
						// The adapter is notified once, after all deletions, and the rows are
						// recentred only after that.
						SignalContentNavigatorActivity.this.mListAdapter
								.notifyDataSetChanged();
						mSwipeListener.recenterChildren();
					}
				});
		this.listView.setOnTouchListener(this.mSwipeListener);
		this.listView.setOnScrollListener(this.mSwipeListener
				.makeScrollListener());
		mSwipeListener.setEnabled(true);

		// Call client interface to decorate activity
		if (SignalUI.get().getClient() != null)
			SignalUI.get().getClient().decorateContentNavigatorActivity(this);

	}

	@Override
	protected void onDestroy() {
		// Failure to unregister is caught so that super.onDestroy still runs.
		try {
			if (this.mActivationReceiver != null) {
				this.unregisterReceiver(this.mActivationReceiver);
			}
			this.mActivationReceiver = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "Activation click");
		// The click position is used directly as the adapter index.
		SignalActivation activation = (SignalActivation) SignalContentNavigatorActivity.this.mListAdapter
				.getItem(position);
		SignalContentNavigatorActivity.this.showContent(activation);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Report the lifecycle change to the SDK
		Signal.get().onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Report the lifecycle change to the SDK
		Signal.get().onActivityResume(this);

		// The swipe listener is reset each time the activity returns to the foreground.
		mSwipeListener.reset();

	}

	private void showContent(SignalActivation activation) {
		SignalUI.get().showContent(this, activation);
	}

}
