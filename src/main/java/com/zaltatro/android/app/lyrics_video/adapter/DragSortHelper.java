package com.zaltatro.android.app.lyrics_video.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the user reorder the lyric video's photo list by long-pressing a photo and dragging it:
 * each step of a drag is reported to the listener as a move from one position to the next, and the
 * end of a drag as a data change.
 */
public class DragSortHelper extends ItemTouchHelper {

    public DragSortHelper(Callback callback) {
        super(callback);
    }

    /** Turns drags in any direction into moves; swiping does nothing. */
    public static class Callback extends ItemTouchHelper.Callback {

        /** Hears the moves of a drag. */
        public interface Listener {
            /** The item at from is now at to; the listener reorders its data and its adapter. */
            void onItemMoved(int from, int to);

            /** A drag ended, after its moves. */
            default void onDataChanged() {
            }
        }

        private Listener listener;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            if (listener != null) {
                listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }
}
