package com.zaltatro.android.albumsquare.photos;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the photos of the edit grid be dragged to a new place (no swiping away). The listener
 * moves the photo, is told when the first photo changed, and may refuse a place (the count tile).
 */
public class PhotoTouchCallback extends ItemTouchHelper.Callback {

    /** Hears the drags of the photo grid. */
    public interface PhotoActionListener {
        void onPhotoMoved(int startPosition, int endPosition);

        void onFirstPhotoChanged(int index);

        boolean canDropAt(int to);
    }

    private final PhotoActionListener listener;

    public PhotoTouchCallback(PhotoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The count tile stays where it is.
        if (viewHolder instanceof CountViewHolder) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !listener.canDropAt(to)) {
            return false;
        }
        listener.onPhotoMoved(from, to);
        if (from == 0 || to == 0) {
            listener.onFirstPhotoChanged(0);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
