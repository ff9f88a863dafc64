/*
 * A DiffUtil callback that compares an old and a new list of event rows. Identity and contents are
 * both judged on the same five fields: timestamp, end, city, title and venue. DiffUtil asks about
 * contents only for items already judged the same, so such pairs always count as unchanged. A row
 * that differs in any of the five fields is treated as one removal and one insertion, not as a
 * change.
 */
package com.zalralor.devpackage.events;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

import java.util.List;

public class EventsDiffUtill extends DiffUtil.Callback{

    List<DataRow> newList;
    List<DataRow> oldList;


    /**
     * The new list comes first and the old list second.
     */
    public EventsDiffUtill( List<DataRow> newList,  List<DataRow> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        String oldTimestamp = oldList.get(oldItemPosition).getValue(R.string.K_TIMESTAMP);
        String newTimestamp = newList.get(newItemPosition).getValue(R.string.K_TIMESTAMP);
        String oldEndTime = oldList.get(oldItemPosition).getValue(R.string.K_END);
        String newEndTime = newList.get(newItemPosition).getValue(R.string.K_END);
        String oldCity = oldList.get(oldItemPosition).getValue(R.string.K_CITY);
        String newCity = newList.get(newItemPosition).getValue(R.string.K_CITY);
        String oldTitle = oldList.get(oldItemPosition).getValue(R.string.K_TITLE);
        String newTitle = newList.get(newItemPosition).getValue(R.string.K_TITLE);
        String oldVenue = oldList.get(oldItemPosition).getValue(R.string.K_VENUE);
        String newVenue = newList.get(newItemPosition).getValue(R.string.K_VENUE);

        // Exact, case-sensitive String.equals on each field, called on the old row's value.
        return  (oldTimestamp.equals(newTimestamp)
                && oldEndTime.equals(newEndTime)
                && oldCity.equals(newCity)
                && oldTitle.equals(newTitle)
                && oldVenue.equals(newVenue));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        String oldTimestamp = oldList.get(oldItemPosition).getValue(R.string.K_TIMESTAMP);
        String newTimestamp = newList.get(newItemPosition).getValue(R.string.K_TIMESTAMP);
        String oldEndTime = oldList.get(oldItemPosition).getValue(R.string.K_END);
        String newEndTime = newList.get(newItemPosition).getValue(R.string.K_END);
        String oldCity = oldList.get(oldItemPosition).getValue(R.string.K_CITY);
        String newCity = newList.get(newItemPosition).getValue(R.string.K_CITY);
        String oldTitle = oldList.get(oldItemPosition).getValue(R.string.K_TITLE);
        String newTitle = newList.get(newItemPosition).getValue(R.string.K_TITLE);
        String oldVenue = oldList.get(oldItemPosition).getValue(R.string.K_VENUE);
        String newVenue = newList.get(newItemPosition).getValue(R.string.K_VENUE);

        return  (oldTimestamp.equals(newTimestamp)
                && oldEndTime.equals(newEndTime)
                && oldCity.equals(newCity)
                && oldTitle.equals(newTitle)
                && oldVenue.equals(newVenue));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {

        // The default payload is null, so changed items get a full rebind.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
