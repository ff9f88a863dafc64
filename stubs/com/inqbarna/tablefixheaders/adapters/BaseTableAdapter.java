// Stand-in for tablefixheaders' BaseTableAdapter (com.inqbarna:tablefixheaders, not served): the cells of a
// table for TableFixHeaders. Row -1 is the header row, column -1 the fixed column.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();
}
