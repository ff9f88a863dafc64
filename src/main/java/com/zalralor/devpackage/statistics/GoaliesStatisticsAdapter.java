/*
 * Draws the frozen left-hand cells of the goalie statistics table as two-column rows. Header cells
 * take their text from row 0 of mTable. Item cells take theirs from the row that getDataRowIndex
 * maps the displayed row to. Both kinds of cell reuse the passed-in convertView when there is one,
 * and only inflate a new layout when it is null.
 */
package com.zalralor.devpackage.statistics;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractStatisticsAdapter;

import java.util.ArrayList;

public class GoaliesStatisticsAdapter extends AbstractStatisticsAdapter {

    public GoaliesStatisticsAdapter(Context context, String[][] table) {
        // The 2 passed up matches the two table columns that the fixed cells here fill in.
        super(context, table, 2);
    }

    public GoaliesStatisticsAdapter(Context context, String[][] table, ArrayList<String > propertyHints) {
        // Same as the two-argument form, but also passes propertyHints to the base class.
        super(context, table, 2, propertyHints);
    }

    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_goalies_double_header,
                            parent, false);
        }
        // Row only goes into the holder; the texts always come from mTable[0], so any header row
        // shows the same two strings.
        setDoubleHeaderValues(view, row);
        return view;
    }

    protected void setDoubleHeaderValues(View view, int row) {
        // set item values
        ViewHolderDoubleFreezed viewHolder = new ViewHolderDoubleFreezed(view, true, row);
        viewHolder.mVHFirstColumn.mTextItem.setText(mTable[0][0]);
        viewHolder.mVHSecondColumn.mTextItem.setText(mTable[0][1]);
    }

    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_goalies_double_item,
                            parent, false);
        }
        setDoubleItemValues(view, row);
        return view;
    }

    protected void setDoubleItemValues(View view, int row) {
        // set item values
        ViewHolderDoubleFreezed viewHolder = new ViewHolderDoubleFreezed(view, false, row);
        // The mapped row of mTable must hold at least two entries, or this indexing throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.mVHFirstColumn.mTextItem.setText(mTable[getDataRowIndex(row)][0]);
        viewHolder.mVHSecondColumn.mTextItem.setText(mTable[getDataRowIndex(row)][1]);
        // Both branches set the typeface explicitly, so a recycled convertView that was drawn bold
        // does not keep that style.
        if (isBoldStyle(row)) {
            viewHolder.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.BOLD);
            viewHolder.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
            viewHolder.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
        }

    }

    @Override
    protected boolean isBoldStyle(int row) {
        // Always false, so every goalie item row ends up in the NORMAL typeface.
        return false;
    }
}
