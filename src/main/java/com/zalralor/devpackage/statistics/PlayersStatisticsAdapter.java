/*
 * Draws the frozen left-hand cells of the player statistics table as three-column rows. It also
 * widens the column the table asks about with index -1. Header cells read the first three strings
 * of mTable[0]. Item cells read the row that getDataRowIndex maps the displayed row to. A supplied
 * convertView is reused and only a null one causes a new layout to be inflated.
 */
package com.zalralor.devpackage.statistics;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractStatisticsAdapter;

public class PlayersStatisticsAdapter extends AbstractStatisticsAdapter {

    public PlayersStatisticsAdapter(Context context, String[][] table) {
        // The 3 passed up matches the three table columns that the fixed cells here fill in.
        super(context, table, 3);
    }

    @Override
    public int getWidth(int column) {
        if(column == -1){
            // Column -1 gets the tableTripleItemWidth dimension in whole pixels; every other
            // column uses the base class width.
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableTripleItemWidth);
        }
        return super.getWidth(column);
    }

    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_players_triple_header,
                            parent, false);
        }
        // set item values
        ViewHolderTripleFreezed viewHolder = new ViewHolderTripleFreezed(view, true, row);
        // Row only goes into the holder; any header row shows the same three strings from
        // mTable[0].
        viewHolder.mVHFirstColumn.mTextItem.setText(mTable[0][0]);
        viewHolder.mVHSecondColumn.mTextItem.setText(mTable[0][1]);
        viewHolder.mVHThirdColumn.mTextItem.setText(mTable[0][2]);
        return view;
    }

    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_statistics_table_players_triple_item,
                            parent, false);
        }
        // set item values
        ViewHolderTripleFreezed viewHolder = new ViewHolderTripleFreezed(view, false, row);
        // The mapped row of mTable must hold at least three entries, or this throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.mVHFirstColumn.mTextItem.setText(mTable[getDataRowIndex(row)][0]);
        viewHolder.mVHSecondColumn.mTextItem.setText(mTable[getDataRowIndex(row)][1]);
        viewHolder.mVHThirdColumn.mTextItem.setText(mTable[getDataRowIndex(row)][2]);
        // Each branch sets all three typefaces, so a recycled bold view cannot leak its style into
        // a normal row.
        if (isBoldStyle(row)) {
            viewHolder.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.BOLD);
            viewHolder.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.BOLD);
            viewHolder.mVHThirdColumn.mTextItem.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.mVHFirstColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
            viewHolder.mVHSecondColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
            viewHolder.mVHThirdColumn.mTextItem.setTypeface(null, Typeface.NORMAL);
        }
        return view;
    }

    @Override
    protected boolean isBoldStyle(int row) {
        // Always false, so every player item row is drawn in the NORMAL typeface.
        return false;
    }
}
