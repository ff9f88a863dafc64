/*
 * Reuses GoaliesStatisticsAdapter's grid logic for standings, swapping in two-part layouts for the
 * fixed header and fixed row cells. It also uses a standings-specific width for column -1 and
 * turns bold styling off everywhere.
 */
package com.zalralor.devpackage.standings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.statistics.GoaliesStatisticsAdapter;

import java.util.ArrayList;

public class StandingsAdapter extends GoaliesStatisticsAdapter {
    public StandingsAdapter(Context context, String[][] data, ArrayList<String> highlightedRows) {
        super(context, data, highlightedRows);
    }

    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycles convertView when one is given and inflates only when it is null; attachToRoot
        // is false so the parent adds the view itself.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standings_table_double_header, parent, false);
        }

        setDoubleHeaderValues(view, row);

        return view;
    }

    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        // Uses the same recycling rule as the header, but with the double item layout.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standings_table_double_item, parent, false);
        }

        setDoubleItemValues(view, row);

        return view;
    }

    @Override
    public int getWidth(int column) {
        // Only column -1 gets the standings width dimension. Every other column keeps the parent
        // adapter's width.
        if (column == -1) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableDoubleItemWidthStandings);
        } else {
            return super.getWidth(column);
        }
    }

    /**
     * Returns false for every column, so no cell in this table is styled bold.
     */
    @Override protected boolean isBoldStyle(int column) { return false; }
}
