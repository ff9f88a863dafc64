// Stand-in for tablefixheaders' TableFixHeaders (com.inqbarna:tablefixheaders, not served): a table whose header
// row and first column stay fixed while the body scrolls under them. Each cell is sized by the adapter's
// getWidth/getHeight; dragging scrolls the body (and the header row sideways, the fixed column up and down).
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    private int[] widths = new int[0];   // widths[0] is column -1
    private int[] heights = new int[0];  // heights[0] is row -1
    private int scrollXOffset, scrollYOffset;
    private float lastX, lastY;
    private boolean dragging;
    private final int touchSlop;

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        scrollXOffset = scrollYOffset = 0;
        int rows = adapter.getRowCount(), columns = adapter.getColumnCount();
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        for (int c = -1; c < columns; c++) {
            widths[c + 1] = adapter.getWidth(c);
        }
        for (int r = -1; r < rows; r++) {
            heights[r + 1] = adapter.getHeight(r);
        }
        // drawn in this order: body, header row, fixed column, corner on top
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                addCell(r, c);
            }
        }
        for (int c = 0; c < columns; c++) {
            addCell(-1, c);
        }
        for (int r = 0; r < rows; r++) {
            addCell(r, -1);
        }
        addCell(-1, -1);
        requestLayout();
    }

    private void addCell(int row, int column) {
        View view = adapter.getView(row, column, null, this);
        addView(view, new CellParams(row, column));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellParams p = (CellParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(widths[p.column + 1], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heights[p.row + 1], MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(sum(widths, widths.length), widthMeasureSpec),
                resolveSize(sum(heights, heights.length), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        clampScroll();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellParams p = (CellParams) child.getLayoutParams();
            int left = sum(widths, p.column + 1) - (p.column >= 0 ? scrollXOffset : 0);
            int top = sum(heights, p.row + 1) - (p.row >= 0 ? scrollYOffset : 0);
            child.layout(left, top, left + widths[p.column + 1], top + heights[p.row + 1]);
        }
    }

    private static int sum(int[] sizes, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += sizes[i];
        }
        return total;
    }

    private void clampScroll() {
        int maxX = Math.max(0, sum(widths, widths.length) - getWidth());
        int maxY = Math.max(0, sum(heights, heights.length) - getHeight());
        scrollXOffset = Math.max(0, Math.min(scrollXOffset, maxX));
        scrollYOffset = Math.max(0, Math.min(scrollYOffset, maxY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollXOffset += (int) (lastX - event.getX());
            scrollYOffset += (int) (lastY - event.getY());
            requestLayout();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static class CellParams extends LayoutParams {
        final int row, column;

        CellParams(int row, int column) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.row = row;
            this.column = column;
        }
    }
}
