/*
 * Binds the items of a menu section to rows with an image, a name and a currency-prefixed price.
 * Tapping a row that has a guid opens MenusItemDetailActivity with guid and title extras. Tapping
 * a row without a guid does nothing, with no toast, unlike MenusListAdapter. setItems replaces the
 * contents in place and redraws every row.
 */
package com.zalralor.devpackage.menus;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;

class MenusSectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = MenusSectionListAdapter.class.getName();

	private ArrayList<DataRow> items = new ArrayList<>();
	private Activity activity;


	public MenusSectionListAdapter(ArrayList<DataRow> items, Activity activity) {
		// The list passed in is not copied, so setItems clears and refills that same object.
		this.items = items;
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item, parent, false);
		return new VHItem(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final DataRow item = getItem(position);
		final VHItem vh = ((VHItem) holder);

		ViewBuilder.listViewRow(vh.view, -1);
		vh.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataRow dr = items.get(position);
				// R.string.K_GUID is the same key that MenusModel.GUID names.
				String guid = dr.getValue(R.string.K_GUID);

				if(!Utils.isEmpty(guid)){
					Intent intent = new Intent(App.get(), MenusItemDetailActivity.class);
					intent.putExtra("guid", guid);
					// The item name becomes the detail screen's "title" extra.
					intent.putExtra("title", dr.getValue(R.string.K_NAME));
					activity.startActivity(intent);

				}

			}
		});

		String url = UrlUtils.getListImageUrl(item);

		// Visibility is set on every bind, so a reused holder always shows the loaded image or the
		// error placeholder.
		vh.imageIV.setVisibility(View.VISIBLE);
		Glide.with(activity).load(url).centerCrop().crossFade().error(Utils.getPlaceholderId())
				.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.imageIV);

		ViewBuilder.contentTitleText(vh.titleTV, item.getValue(R.string.K_NAME));


		final String price = item.getValue(R.string.K_PRICE);
		if(!Utils.isEmpty(price)) {
			// The K_CURRENCY value is put in front of the price. Rows with no price hide the view
			// instead. Both branches set visibility because holders are reused.
			String formattedPrice = Strings.build(item.getValue(R.string.K_CURRENCY), price);
			ViewBuilder.price(vh.priceTV, formattedPrice);
			vh.priceTV.setVisibility(View.VISIBLE);
		} else vh.priceTV.setVisibility(View.GONE);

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
		public final ImageView imageIV;
		public final TextView titleTV;
		public final TextView priceTV;

		public VHItem(View view) {
			super(view);
			this.view = view;
			imageIV = (ImageView) view.findViewById(R.id.image);
			titleTV = (TextView) view.findViewById(R.id.title);
			priceTV = (TextView) view.findViewById(R.id.price);
		}
	}
}
