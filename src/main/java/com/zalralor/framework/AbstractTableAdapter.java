/*
 * Adapter base for a table with a header row and frozen leading columns, backed by a String[][]
 * whose row 0 holds the headers. getView sends each cell, by its getItemViewType, to one of four
 * abstract builders, and row -1 or column -1 stands for the header row or the fixed column.
 * Example: a 5 x 6 table with 2 frozen columns gives 4 rows and 4 scrollable columns, and
 * scrollable cell (0, 0) reads mTable[1][2].
 */
package com.zalralor.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public abstract class AbstractTableAdapter extends BaseTableAdapter
{
	// item view types
	private final int FIXED_HEADER_TYPE = 0;
	private final int SCROLLABLE_HEADER_TYPE = 1;
	private final int FIXED_ITEM_TYPE = 2;
	private final int SCROLLABLE_ITEM_TYPE = 3;
	
	/**
	 * Number of leading table columns left out of the scrollable column count and index.
	 */
	protected final int FREEZED_COLUMN_COUNT;
	
	protected final Context mContext;
	
	protected String[][] mTable;
	
	public AbstractTableAdapter(Context mContext, String[][] table, int freezedColumnCount)
	{
		this.mContext = mContext;
		mTable = table;
		FREEZED_COLUMN_COUNT = freezedColumnCount;
	}
	
	@Override
	public int getRowCount()
	{
		// table data without "headers row"
		return mTable.length-1;
	}
	
	/**
	 * Needs at least one row, since the width is taken from row 0 only; every row must be at least
	 * that long for getScrollableElementPos to stay in range.
	 */
	@Override
	public int getColumnCount()
	{
		// table data without "headers columns"
		return mTable[0].length-FREEZED_COLUMN_COUNT;
	}
	
	
	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent)
	{
		View view = null;
		final int itemViewType = getItemViewType(row, column);
		switch (itemViewType)
		{
			case FIXED_HEADER_TYPE:
				view = getFixedHeader(row, column, convertView, parent);
				break;
			case SCROLLABLE_HEADER_TYPE:
				view = getScrollableHeader(row, column, convertView, parent);
				break;
			case FIXED_ITEM_TYPE:
				view = getFixedItem(row, column, convertView, parent);
				break;
			case SCROLLABLE_ITEM_TYPE:
				view = getScrollableItem(row, column, convertView, parent);
				break;
			default:
				// Not reached while getItemViewType returns only the four constants.
				throw new RuntimeException("Unknown item type in AbstractTableAdapter");
		}
		return view;
	}
	
	protected String getScrollableElementPos(int row, int column)
	{
		return mTable[getDataRowIndex(row)][column + FREEZED_COLUMN_COUNT];
	}
	
	protected int getDataRowIndex(int row)
	{
		// Skips the header row stored at index 0.
		return row + 1;
	}
	
	protected abstract View getFixedItem(int row, int column, View convertView, ViewGroup parent);
	
	protected abstract View getFixedHeader(int row, int column, View convertView, ViewGroup parent);
	
	/**
	 * Maps a cell to its view type; -1 marks the header row or the fixed column.
	 */
	@Override
	public int getItemViewType(int row, int column)
	{
		int itemViewType;
		// The corner check comes first, so (-1, -1) is the fixed header and not a scrollable
		// header or a fixed item.
		if (row == -1 && column == -1)
		{
			itemViewType = FIXED_HEADER_TYPE;
		}
		else if (row == -1)
		{
			itemViewType = SCROLLABLE_HEADER_TYPE;
		}
		else if (column == -1)
		{
			itemViewType = FIXED_ITEM_TYPE;
		}
		else
		{
			itemViewType = SCROLLABLE_ITEM_TYPE;
		}
		return itemViewType;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// We have 4 types: FixedHeader, FixedRowHeader, FixedColumnHeader and Rest of view
		return 4;
	}
	
	protected abstract View getScrollableHeader(int row, int column, View convertView, ViewGroup parent);
	
	protected abstract View getScrollableItem(int row, int column, View convertView, ViewGroup parent);
}
