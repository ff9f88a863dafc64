package com.zalralor.devpackage.attendees;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Base of the attendees' list adapters: the rows shown. */
public abstract class AttendeesAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private List<DataRow> items = new ArrayList<>();

	public void addAll(Collection<DataRow> rows) {
		if (rows != null) {
			items.addAll(rows);
			notifyDataSetChanged();
		}
	}

	public void setItems(List<DataRow> rows) {
		items = rows == null ? new ArrayList<DataRow>() : new ArrayList<>(rows);
		notifyDataSetChanged();
	}

	public DataRow getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
