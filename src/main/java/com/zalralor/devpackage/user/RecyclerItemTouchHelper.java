/*
 * Hooks RecyclerView swipe gestures so that only the foreground layout of a message row slides,
 * while whatever sits behind it stays in place, and hands each completed swipe to a listener along
 * with the adapter position. Every callback returns early for view holders that are not message
 * rows, so other row types get no custom drawing and no swipe report.
 */
package com.zalralor.devpackage.user;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    /**
     * dragDirs and swipeDirs are the ItemTouchHelper direction flags, passed straight to the base
     * class. The listener is called from onSwiped, so it must be set before any swipe completes.
     */
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reports every drag as accepted but moves no adapter data, so any reordering is left to
        // the caller.
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (!(viewHolder instanceof MessagesRecycleAdapter.MyMessageViewHolder)) return;
        // The position is read when the swipe completes, so the listener gets the holder's current
        // adapter index.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null here when a gesture ends, so only a new selection is
        // forwarded to onSelected.
        if (viewHolder != null) {
            if (!(viewHolder instanceof MessagesRecycleAdapter.MyMessageViewHolder)) return;

            LinearLayout foreground = ((MessagesRecycleAdapter.MyMessageViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(foreground);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (!(viewHolder instanceof MessagesRecycleAdapter.MyMessageViewHolder)) return;
        LinearLayout foreground = ((MessagesRecycleAdapter.MyMessageViewHolder) viewHolder).viewForeground;
        // Passing the foreground instead of the whole item view makes the default util translate
        // only that layout by dX/dY, which uncovers what lies behind it.
        getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (!(viewHolder instanceof MessagesRecycleAdapter.MyMessageViewHolder)) return;
        LinearLayout foreground = ((MessagesRecycleAdapter.MyMessageViewHolder) viewHolder).viewForeground;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof MessagesRecycleAdapter.MyMessageViewHolder)) return;
        LinearLayout foreground = ((MessagesRecycleAdapter.MyMessageViewHolder) viewHolder).viewForeground;
        // Resets the foreground's translation after the gesture or its animation ends, so a
        // recycled holder does not reappear offset.
        getDefaultUIUtil().clearView(foreground);
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
