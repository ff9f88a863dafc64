/*
 * Statistics table adapter built on AbstractTableAdapter. It takes cell sizes from dimension
 * resources, fills the scrollable header and body cells with text from the table, and colours each
 * cell by its row. Each cell view goes through a ViewHolderItem, which binds the TextView and
 * applies setRowBg; the single, double and triple holders wrap one to three frame layouts of a
 * fixed-column row and align their text to the left. Subclasses supply the fixed cells and
 * isBoldStyle, and row selection comes from the list given to the second constructor.
 */
package com.zalralor.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.turfpath.app_23335.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStatisticsAdapter extends AbstractTableAdapter {

    /**
     * Selected row indices as decimal strings; the three-argument constructor leaves it null,
     * which turns highlighting off.
     */
    protected List mSelectedRows;

    public AbstractStatisticsAdapter(Context mContext, String[][] mTable, int mFreezedColumnCount) {
        super(mContext, mTable, mFreezedColumnCount);
    }
    public AbstractStatisticsAdapter(Context mContext, String[][] mTable, int mFreezedColumnCount, ArrayList<String> selectedRows) {
        super(mContext, mTable, mFreezedColumnCount);
        mSelectedRows = selectedRows;
    }

    @Override
    public int getHeight(int row) {
        // -1 is the header row, matching AbstractTableAdapter.getItemViewType.
        if (row == -1) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableHeaderHeight);
        } else {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableItemHeight);
        }
    }

    @Override
    public int getWidth(int column) {
        // -1 is the fixed column, which gets the wider double-item width.
        if (column == -1) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableDoubleItemWidth);
        } else {
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableItemWidth);
        }
    }

    protected
    @Override
    View getScrollableHeader(int row, int column, View convertView, ViewGroup parent) {
        View mView = convertView;
        if (convertView == null) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_scrollable_header, parent, false);
        }
        // A new holder is built on every call, recycled views included, so binding and the
        // background are redone each time; the holder is not stored on the view.
        ViewHolderItem viewHolder = new ViewHolderItem(mView, true, row);

        // row and column are scrollable indices; getScrollableElementPos shifts them past the
        // header row and the frozen columns.
        viewHolder.mTextItem.setText(getScrollableElementPos(row, column));

        return mView;
    }

    protected
    @Override
    View getScrollableItem(int row, int column, View convertView, ViewGroup parent) {
        View mView = convertView;
        if (convertView == null) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_scrollable_item, parent, false);
        }
        ViewHolderItem viewHolder = new ViewHolderItem(mView, false, row);

        viewHolder.mTextItem.setText(getScrollableElementPos(row, column));
        // Both branches set the typeface because a recycled view may still carry the other style.
        if (isBoldStyle(row)) {
            viewHolder.mTextItem.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.mTextItem.setTypeface(null, Typeface.NORMAL);
        }

        return mView;
    }

    protected abstract boolean isBoldStyle(int row);

    protected void setRowBg(View view, boolean header, int row) {
        // The header check comes first. A body row is highlighted when the list contains
        // String.valueOf(row), for example "3"; a list holding Integer values would never match.
        if (header) {
            view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
        } else if (mSelectedRows != null && mSelectedRows.contains(String.valueOf(row))) {
            // should highlight the row as selected
            view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
        } else {
            view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        }
    }

    public class ViewHolderSingleFreezed {

        public FrameLayout mLayoutFirst;

        public ViewHolderItem mVHFirstColumn;

        public ViewHolderSingleFreezed(View view, boolean header, int row) {
            // Binds mLayoutFirst, then wraps it in a ViewHolderItem, which finds the TextView
            // inside it and sets the row background.
            ButterKnife.bind(this, view);
            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, header, row);

            setLeftAlignment(mVHFirstColumn.mTextItem);
        }
    }

    public class ViewHolderDoubleFreezed {

        public FrameLayout mLayoutFirst;
        public FrameLayout mLayoutSecond;

        public ViewHolderItem mVHFirstColumn;
        public ViewHolderItem mVHSecondColumn;

        public ViewHolderDoubleFreezed(View view, boolean header, int row) {
            ButterKnife.bind(this, view);
            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, header, row);
            mVHSecondColumn = new ViewHolderItem(mLayoutSecond, header, row);

            setLeftAlignment(mVHFirstColumn.mTextItem);
            setLeftAlignment(mVHSecondColumn.mTextItem);
        }
    }

    public class ViewHolderTripleFreezed {

        public FrameLayout mLayoutFirst;
        public FrameLayout mLayoutSecond;
        public FrameLayout mLayoutThird;

        public ViewHolderItem mVHFirstColumn;
        public ViewHolderItem mVHSecondColumn;
        public ViewHolderItem mVHThirdColumn;

        public ViewHolderTripleFreezed(View view, boolean header, int row) {
            ButterKnife.bind(this, view);
            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, header, row);
            mVHSecondColumn = new ViewHolderItem(mLayoutSecond, header, row);
            mVHThirdColumn = new ViewHolderItem(mLayoutThird, header, row);

            setLeftAlignment(mVHFirstColumn.mTextItem);
            setLeftAlignment(mVHSecondColumn.mTextItem);
            setLeftAlignment(mVHThirdColumn.mTextItem);
        }
    }

    public class ViewHolderItem {

        public TextView mTextItem;

        /**
         * view is either a whole cell or one frame layout of a fixed row; mTextItem is looked up
         * inside it, and its background is set by setRowBg.
         */
        public ViewHolderItem(View view, boolean header, int row) {
            ButterKnife.bind(this, view);
            setRowBg(view, header, row);
        }
    }

    private void setLeftAlignment(TextView textView) {
        // Replaces the TextView's layout params with wrap-content size and left, vertically
        // centred gravity; FrameLayout params are used, so the TextView is expected to sit inside
        // a FrameLayout.
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textViewLayoutParams);
    }
}
