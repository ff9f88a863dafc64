/*
 * Flattens a list of DayEvents groups into one RecyclerView sequence of session rows, with a
 * sticky date header per group. Each group's getPositionLimitInGroup is read as the exclusive end
 * of its range in the flat sequence, so the last group's limit is the item count and a linear scan
 * finds the group for any position. Each row shows the time with a short time-zone name and the
 * title or city, and reports clicks through the interface.
 */
package com.zalralor.devpackage.events;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.TimeZone;

public class EventsSessionsListAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Groups in display order with increasing position limits; null until setItems is called.
     */
    protected ArrayList<DayEvents> items;
    private OnChildClickInterface onChildClickInterface;

    public EventsSessionsListAdapter(OnChildClickInterface clickInterface) {
        onChildClickInterface = clickInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_list_group_item_row, parent, false);
        ViewBuilder.backgroundStyle(headerView);

        return new DateViewHolder(headerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View detailedRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.sessions_item_row, parent, false);
        ViewBuilder.listViewRow(detailedRow, -1);
        return new EventViewHolder(detailedRow);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final DataRow row = getChildDataRow(position);

        if (row == null) {
            return;
        }

        EventViewHolder collapseViewHolder = (EventViewHolder) holder;

        // Uses the row's own zone; getDisplayName(false, SHORT) gives the short standard-time name
        // that is appended after the time.
        TimeZone tz = TimeZone.getTimeZone(row.getValue(R.string.K_TIMEZONE));

        collapseViewHolder.text.setText(EventModel.getShowtime(row) + " " + tz.getDisplayName(false, TimeZone.SHORT));
        collapseViewHolder.text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        // Falls back to the city when the title is empty.
        collapseViewHolder.subText.setText(row.getValue(TextUtils.isEmpty(row.getValue(R.string.K_TITLE)) ? R.string.K_CITY : R.string.K_TITLE));
        collapseViewHolder.subText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

        collapseViewHolder.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View callView) {
                onChildClickInterface.onChildClick(row);
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataRow dataRow = getParentDataRow(position);

        if (dataRow == null) {
            return;
        }

        DateViewHolder hvh = (DateViewHolder) holder;
        String dateString = dataRow.getValue(R.string.K_LONGDATE);

        if (!Utils.isEmpty(dateString)) {
            hvh.text.setText(dateString);
        }

        // The first header has no divider above it.
        if (position == 0) {
            hvh.divider.setVisibility(View.GONE);
        } else {
            hvh.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a flat position into an index inside its group, where limit minus size is the group's
     * first position. For example, groups of 3 and 2 have limits 3 and 5; position 4 falls in the
     * second group, which starts at 5 - 2 = 3, giving index 1.
     */
    public DataRow getChildDataRow(int position) {

        DayEvents groupByPosition = getGroupByPosition(position);

        int newPosition = position - (groupByPosition.getPositionLimitInGroup() - groupByPosition.getEvents().size());
        DataRow dataRow = groupByPosition.getEvents().get(newPosition);

        return dataRow;
    }

    public DataRow getParentDataRow(int position) {
        DayEvents groupByPosition = getGroupByPosition(position);
        // The header takes its date from the group's first event.
        DataRow dataRow = groupByPosition.getEvents().get(0);

        return dataRow;
    }

    @Override
    public long getHeaderId(int position) {
        // Non-empty groups have distinct limits, so the limit serves as a header id and all
        // positions in a group share one header.
        return getGroupByPosition(position).getPositionLimitInGroup();
    }

    /**
     * Returns the first group whose limit exceeds the position, or null when the position is at or
     * past the last limit.
     */
    public DayEvents getGroupByPosition(int position) {
        for (DayEvents dayEvent : items) {
            if (position < dayEvent.getPositionLimitInGroup()) {
                return dayEvent;
            }
        }
        return null;
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        public View listView;
        public ImageView divider;
        public TextView text;

        public DateViewHolder(View view) {
            super(view);
            this.listView = view;
            divider = (ImageView) view.findViewById(R.id.divider);
            text = (TextView) view.findViewById(R.id.date_text);
            ViewBuilder.newsTitleText(text, "");
            text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            text.setTextSize(14);
            ViewBuilder.sectionDelimiter(divider);
        }
    }

    class EventViewHolder extends RecyclerView.ViewHolder {
        public View listView;
        public TextView text;
        public TextView subText;

        public EventViewHolder(View view) {
            super(view);
            this.listView = view;
            text = (TextView) view.findViewById(R.id.time);
            subText = (TextView) view.findViewById(R.id.subtext);
        }
    }

    public void setItems(ArrayList<DayEvents> items) {
        // Keeps the given list by reference and redraws all rows and headers.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        if (items.size() == 0) {
            return 0;
        }

        // With limits 3 and 5, the count is 5.
        return items.get(items.size() - 1).getPositionLimitInGroup();
    }

    interface OnChildClickInterface {
        void onChildClick(DataRow row);
    }
}
