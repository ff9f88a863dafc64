/*
 * Binds menu sections to rows that show a title and an optional subtitle, with the layout's image
 * hidden. Tapping a row that has a guid opens MenusDetailActivity with guid and title extras.
 * Tapping a row without one shows a toast. setItems replaces the contents in place and redraws
 * every row.
 */
package com.zalralor.devpackage.menus;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;

public class MenusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private ArrayList<DataRow> items = new ArrayList<>();
	private Activity activity;

	public MenusListAdapter(ArrayList<DataRow> items, Activity activity) {
		// The list passed in is not copied, so setItems later clears and refills that same object.
		this.items = items;
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_list_item, parent, false);
		return new VHItem(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final DataRow item = getItem(position);
		final MenusListAdapter.VHItem vh = ((MenusListAdapter.VHItem) holder);

		ViewBuilder.listViewRow(vh.view, -1);
		vh.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is looked up when the click happens, using the position captured at bind
				// time.
				DataRow dr = items.get(position);
				String guid = dr.getValue(MenusModel.GUID);

				if(!Utils.isEmpty(guid)){
					Intent intent = new Intent(App.get(), MenusDetailActivity.class);
					intent.putExtra("guid", guid);
					intent.putExtra("title", dr.getValue(MenusModel.TITLE));
					activity.startActivity(intent);

				}else{
					MoroToast.makeText(R.string.no_preview_available, Toast.LENGTH_SHORT);
				}

			}
		});

		ViewBuilder.contentTitleText(vh.titleTv, item.getValue(MenusModel.TITLE));

		final String subtitle = item.getValue(MenusModel.SUBTITLE);
		// Visibility is set on both branches because holders are reused. Without the reset, a row
		// with no subtitle could keep a hidden or shown state from an earlier row.
		if(Utils.isEmpty(subtitle)) {
			vh.subTitleTv.setVisibility(View.GONE);
		}else {
			vh.subTitleTv.setVisibility(View.VISIBLE);
			ViewBuilder.subtitleText(vh.subTitleTv, subtitle);
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(Collection<? extends DataRow> items) {
		// A null collection is ignored and the old rows stay. An empty one clears the list.
		if(items != null) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	public DataRow getItem(int position) {
		return items.get(position);
	}

	public class VHItem extends RecyclerView.ViewHolder {
		public final View view;
		public final TextView titleTv;
		public final TextView subTitleTv;

		public VHItem(View view) {
			super(view);
			this.view = view;
			titleTv = (TextView) view.findViewById(R.id.title);
			subTitleTv = (TextView) view.findViewById(R.id.sub_title);
			// The shared row layout has an image view, which this list never uses.
			view.findViewById(R.id.image).setVisibility(View.GONE);
		}
	}
}
