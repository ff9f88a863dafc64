/*
 * Feeds a list of coaches to a RecyclerView. Each row inflates item_staff, gets styled by
 * ViewBuilder, and is held by a VHItem whose fields ButterKnife binds. On bind, a row shows the
 * coach's image through Glide, along with the full name and role. A tap passes that coach to the
 * ItemClickListener given to the constructor. setItems swaps in a new list and redraws all rows,
 * and clearItems empties the current list.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Coach;
import com.zalralor.views.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class CoachesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Starts as an empty list, so getItemCount returns 0 before setItems is called.
	 */
	private List<Coach> items = new ArrayList<>();
	private ItemClickListener itemClickListener;

	public interface ItemClickListener {
		void viewCoach(Coach coach);
	}

	public CoachesListAdapter(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		// attachToRoot is false because the RecyclerView adds the row to its parent itself.
		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_staff, parent, false);
		ViewBuilder.listViewRow(item, -1);
		return new VHItem(item);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final Coach coach = getItem(position);
		// onCreateViewHolder only ever makes VHItem, so this cast always holds.
		VHItem itemHolder = (VHItem) holder;

		String imageUrl = coach.getImage();
		Glide.with(itemHolder.mImage.getContext()).load(imageUrl).asBitmap().centerCrop().error(Utils.getPlaceholderId()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(itemHolder.mImage);
		// For example, first name "A" and last name "B" give "A B".
		String nameValue = coach.getFirstName() + " " + coach.getLastName();
		itemHolder.mTextName.setText(nameValue);
		itemHolder.mTextPosition.setText(coach.getRole());

		// A new listener is set on each bind and captures this position's coach, so a recycled row
		// reports the coach it currently shows.
		itemHolder.mListItem.setOnClickListener(v -> itemClickListener.viewCoach(coach));
	}

	private Coach getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return items == null ? 0 : items.size();
	}

	public void setItems(List<Coach> items) {
		// Keeps the caller's list reference without copying it, so clearItems later empties that
		// same list.
		this.items = items;
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * A non-static inner holder, and the constructor binds its four fields against the row view.
	 */
	class VHItem extends RecyclerView.ViewHolder {
		@BindView(R.id.layout_item) LinearLayout mListItem;
		@BindView(R.id.image) ImageView mImage;
		@BindView(R.id.text_name) StyledTextView mTextName;
		@BindView(R.id.text_position) StyledTextView mTextPosition;

		public VHItem(final View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
