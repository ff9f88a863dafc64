package com.zalralor.devpackage.user;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The friends of an outside account (Twitter followers: "id", "name"), each with a box to invite them. */
public class FriendsInviteListAdapter extends RecyclerView.Adapter<FriendsInviteListAdapter.ViewHolder> {

	private final Activity activity;
	private ArrayList<DataRow> items = new ArrayList<>();
	private final Set<DataRow> invites = new HashSet<>();

	public FriendsInviteListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(ArrayList<DataRow> items) {
		this.items = items == null ? new ArrayList<DataRow>() : items;
		invites.clear();
		notifyDataSetChanged();
	}

	/** selects every friend, or none */
	public void setSelectAllMode(boolean selectAll) {
		invites.clear();
		if (selectAll) {
			invites.addAll(items);
		}
	}

	/** the friends selected, in the list's order */
	public ArrayList<DataRow> getInvites() {
		ArrayList<DataRow> selected = new ArrayList<>();
		for (DataRow row : items) {
			if (invites.contains(row)) {
				selected.add(row);
			}
		}
		return selected;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CheckBox box = new CheckBox(activity);
		box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		box.setPadding(Utils.pix(8), Utils.pix(12), Utils.pix(8), Utils.pix(12));
		box.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		ViewBuilder.checkBox(box);
		return new ViewHolder(box);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final DataRow row = items.get(position);
		holder.box.setOnCheckedChangeListener(null);
		holder.box.setText(row.getValue("name"));
		holder.box.setChecked(invites.contains(row));
		holder.box.setOnCheckedChangeListener((button, checked) -> {
			if (checked) {
				invites.add(row);
			} else {
				invites.remove(row);
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final CheckBox box;

		ViewHolder(CheckBox box) {
			super(box);
			this.box = box;
		}
	}
}
