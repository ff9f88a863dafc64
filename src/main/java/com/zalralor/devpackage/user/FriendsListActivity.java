package com.zalralor.devpackage.user;

import android.os.Bundle;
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
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's friends (extra "url": following, followers or blocked; "title"); a friend opens his profile.
 * Unless "edit" is "false" (the account's own following list), the account is told to refresh (result 132)
 * once a profile, where friends are unfollowed or blocked, was opened.
 */
public class FriendsListActivity extends BaseActivity {

	public static final String TAG = FriendsListActivity.class.getName();
	static final int RESULT_FRIENDS_CHANGED = 132;

	private final FriendsAdapter listAdapter = new FriendsAdapter();
	private boolean editable;
	private boolean profileOpened;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_toolbar);
		configToolBar();
		editable = extras != null && !"false".equals(extras.getString("edit"));
		serviceUrl = extras == null ? null : extras.getString("url");
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(listAdapter);
		getFriends(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (profileOpened && editable) {
			setResult(RESULT_FRIENDS_CHANGED);
			getFriends(true);
		}
	}

	@Override
	protected void onDestroy() {
		friendsReady.setEnabled(false);
		super.onDestroy();
	}

	private void getFriends(boolean fresh) {
		if (Utils.isEmpty(serviceUrl)) return;
		progress.setVisibility(View.VISIBLE);
		if (fresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FRIENDS, this, null);
		} else {
			DataAccess.newInstance().getData(serviceUrl, AppSections.FRIENDS, this);
		}
	}

	private final DataReadyRunnable friendsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			listAdapter.setItems(((FriendsModel) data).getData());
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};

	@Override
	public void onDataReady(Object data) {
		friendsReady.setData(data);
		handler.post(friendsReady);
	}

	@Override
	public void onDataError(Exception ex) {
		handler.post(() -> progress.setVisibility(View.GONE));
	}

	private class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<DataRow> items = new ArrayList<>();

		void setItems(List<DataRow> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView view = new TextView(FriendsListActivity.this);
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setPadding(Utils.pix(16), Utils.pix(12), Utils.pix(16), Utils.pix(12));
			view.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
			return new RecyclerView.ViewHolder(view) { };
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final DataRow friend = items.get(position);
			final String nickname = friend.getValue(FriendsModel.NICKNAME);
			((TextView) holder.itemView).setText(nickname);
			final View.OnClickListener profile = new OnAvatarClickListener(FriendsListActivity.this,
					friend.getValue(FriendsModel.DEVICE_ID), nickname);
			holder.itemView.setOnClickListener(v -> {
				profileOpened = true;
				profile.onClick(v);
			});
		}
	}
}
