package com.zaltatro.android.launcher;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

/** A view that a dragged shortcut can be dropped on. */
public interface DragTarget {

    /**
     * The shortcut being dragged: the item, its view, where it came from and where the finger is
     * (drag-layer coordinates). It also hears the home screen's events while it is registered.
     */
    class DragObject implements Launcher.LauncherEventListener {
        public Object info;
        public View dragView;
        public DragSource dragSource;
        public int x;
        public int y;
        public boolean dragComplete;
        /** The last home-screen event heard while registered. */
        public MainTaskRunner lastEvent;

        @Override
        public void onEvent(MainTaskRunner event) {
            lastEvent = event;
        }
    }

    boolean isDropTarget();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    boolean acceptsDrop(DragObject dragObject);

    boolean acceptsDragFrom();

    void onDragMove(DragObject dragObject, PointF point);

    /** The target's bounds in the drag layer's coordinates. */
    void getHitRectInDragLayer(Rect outRect);
}
