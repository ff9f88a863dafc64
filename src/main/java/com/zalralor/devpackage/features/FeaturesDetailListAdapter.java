/*
 * RecyclerView adapter for the detail screen's category rows. Each row shows its name and, when
 * tapped, launches the row's simple URL with that name as the label. The list given to the
 * constructor is kept and refilled by setItems.
 */
package com.zalralor.devpackage.features;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;

class FeaturesDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DataRow> items = new ArrayList<>();
    private Activity activity;

    FeaturesDetailListAdapter(ArrayList<DataRow> items, Activity activity) {
        // Keeps the caller's list itself, so setItems later changes that same list.
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_features_detail, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        		DataRow item = getItem(position);
        VHItem vh = (VHItem) holder;
        ViewBuilder.listViewRow(vh.view, -1);

        // The name is read once and used both as the row title and as the label passed to
        // LaunchActionHelper.
        final String name = item.getValue(R.string.K_NAME);

        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GATrackingHelper.trackFeaturesSelectItem();
                // position is fixed when the row is bound, and the row is looked up again in items
                // when the tap happens.
                DataRow item = items.get(position);
                // A row without a simple URL does nothing on tap beyond the tracking call.
                if (item.getValue(R.string.K_SIMPLE_URL) != null) {
                    String simpleURL = item.getValue(R.string.K_SIMPLE_URL);
                    new LaunchActionHelper(activity, simpleURL, AppSections.FEATURES_DETAIL, name).run();
                }
            }
        });
        ViewBuilder.contentTitleText(vh.titleTv, name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(Collection<? extends DataRow> items) {
        // A null collection is ignored and the current rows stay. Otherwise the rows are replaced
        // in place and the whole list is redrawn.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public DataRow getItem(int i) {
        return items.get(i);
    }

    private class VHItem extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView titleTv;

        private VHItem(View view) {
            super(view);
            this.view = view;
            this.titleTv = (TextView) view.findViewById(R.id.title);
        }
    }
}
