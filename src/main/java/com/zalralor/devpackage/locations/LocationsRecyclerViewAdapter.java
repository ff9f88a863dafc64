/*
 * Shows DataRow items as two-line rows. Each row has an icon loaded by Glide from K_ICON_IMGURL,
 * the K_NAME value as title, and an address subtitle built from the address, city, state and
 * postal code values. Tapping a row starts LocationsDetailActivity with the row's K_ID value as
 * the "guid" extra. The activity is held through a WeakReference: image loading and navigation are
 * skipped once it has been collected, and the adapter does not keep it alive.
 */
package com.zalralor.devpackage.locations;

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
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationsRecyclerViewAdapter
        extends RecyclerView.Adapter<LocationsRecyclerViewAdapter.ViewHolder>{


    private List<DataRow> items = new ArrayList<>();
    private WeakReference<Activity> activityWeakReference;

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    public void setItems(List<DataRow> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public LocationsRecyclerViewAdapter(Activity activity)  {
        activityWeakReference = new WeakReference<>(activity);
        items = new ArrayList<>();
    }

    @Override
    public LocationsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .two_lines_row, parent, false);
        return new LocationsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationsRecyclerViewAdapter.ViewHolder holder, final int position) {
        DataRow _item = items.get(position);
        String url = _item.getValue(R.string.K_ICON_IMGURL);

        // Loads the image only while the activity is still reachable. With the memory cache
        // skipped and every version kept on disk, repeated binds are served from disk, and a
        // failed load shows Utils.getPlaceholderId.
        if (activityWeakReference.get() != null)
            Glide
                    .with(activityWeakReference.get())
                    .load(url)
                    .centerCrop()
                    .crossFade()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatar);

        ViewBuilder.contentTitleText(holder.title, _item.getValue(R.string.K_NAME));
        String address = buildLocationsAddress(_item);

        // Hides the subtitle when none of the four address parts has text, so the row shows no
        // empty second line.
        if (Utils.isEmpty(address))
            holder.subtitle.setVisibility(View.GONE);
        else {
            holder.subtitle.setVisibility(View.VISIBLE);
            ViewBuilder.subtitleText(holder.subtitle, address);
        }
        // The lambda keeps the position from bind time, and showPreview uses it to look the row up
        // again in items.
        holder.itemView.setOnClickListener(v->showPreview(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void showPreview(final int position) {
        DataRow _item = items.get(position);
        // The intent is built with the application context but started from the activity, so the
        // reference is checked first.
        Intent intent= new Intent(App.get(), LocationsDetailActivity.class);
        intent.putExtra("guid",_item.getValue(R.string.K_ID));
        if(activityWeakReference.get() != null)
            activityWeakReference.get().startActivity(intent);
    }

    /**
     * Joins the non-empty trimmed parts with ", ". For example, address "1 Main St ", city
     * "Springfield", empty state and postal code "12345" build "1 Main St, Springfield, 12345, ",
     * and the final ", " is then cut. Each getValue result is trimmed, so it must not be null.
     */
    public String buildLocationsAddress(DataRow dr) {
        StringBuilder sb = new StringBuilder("");

        String address = dr.getValue(R.string.K_ADDRESS).trim();
        if(!Utils.isEmpty(address)) {
            sb.append(address);
            sb.append(",");
            sb.append(" ");
        }

        String city = dr.getValue(R.string.K_CITY).trim();
        if(!Utils.isEmpty(city)) {
            sb.append(city);
            sb.append(",");
            sb.append(" ");
        }

        String state = dr.getValue(R.string.K_STATE).trim();
        if(!Utils.isEmpty(state)) {
            sb.append(state);
            sb.append(",");
            sb.append(" ");
        }


        String postalCode = dr.getValue(R.string.K_POSTAL_CODE).trim();
        if(!Utils.isEmpty(postalCode)) {
            sb.append(postalCode);
            sb.append(",");
            sb.append(" ");
        }

        // Every appended part adds its text plus ", ", so any non-empty result is longer than 2.
        // When all parts are empty the length is 0 and "" is returned unchanged.
        final int length = sb.length();
        if(length > 2)
            sb.replace(length - 2, length, "");
        return sb.toString();
    }

    /**
     * Looks up the three views of a two_lines_row layout once when the holder is created, so
     * binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView avatar;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.sub_title);
            avatar = view.findViewById(R.id.category_image);

        }
    }
}
