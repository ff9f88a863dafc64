/*
 * Shows each in-app purchase row as a single title line and reports taps to its listener by
 * position. The list given to setItems is held by reference, so positions match the caller's list.
 */
package com.zalralor.devpackage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public interface ItemClickListener {
		public void viewItem(int position);
	}

	private List<DataRow> items = new ArrayList<DataRow>();
	private ItemClickListener itemClickListener;
	
	public InAppPurchaseListAdapter(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_app_item_row, parent, false);
		ViewBuilder.listViewRow(listView, -1);
		
		return new VHItem(listView);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		DataRow item = getItem(position);
		VHItem vh = (VHItem)holder;
		
		String title = item.getValue(R.string.K_TITLE);
		ViewBuilder.titleText(vh.body, title);
		
		// The listener is replaced on every bind, so a recycled row reports the position of its
		// latest bind.
		vh.listView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemClickListener.viewItem(position);
			}
		});
	}
	
	private DataRow getItem(int position) {
		return (DataRow) items.get(position);
	}
	
	@Override
	public int getItemCount() {
		return items == null? 0: items.size();
	}

	public void setItems(List<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
    private static class VHItem extends RecyclerView.ViewHolder {
    	public TextView body;
        public View listView;

        public VHItem(View listView) {
            super(listView);
            this.listView = listView;
            body = (TextView) listView.findViewById(R.id.favorite_body);
            // Each row is at least 72 dips tall, whatever the length of its title.
            body.setMinimumHeight(Utils.dips(72));
        }
    }
	
}
