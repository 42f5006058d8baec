package com.zaltatro.android.launcher;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the drag of a home-screen shortcut: it starts the drag, follows the finger through the
 * drag layer, tells the drop target under the finger, drops there or cancels, and tells its
 * listeners when a drag begins and stops. One drag runs at a time in the app.
 */
public class MiniAppStackManager {

    /** Hears drags begin and stop. */
    public interface DragListener {
        void onDragBegin(DragSource source, Object info, int dragAction);

        void onDragStop();
    }

    private static volatile boolean dragging;

    private final Launcher launcher;
    private final List<DragListener> listeners = new ArrayList<>();
    private final List<DragTarget> dropTargets = new ArrayList<>();
    private DragLayer dragLayer;
    private View scrollView;
    private DragTarget.DragObject dragObject;
    private DragTarget lastTarget;
    private final Rect hitRect = new Rect();

    public MiniAppStackManager(Launcher launcher) {
        this.launcher = launcher;
    }

    public static boolean isDragging() {
        return dragging;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public void addDragListener(DragListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addDropTarget(DragTarget target) {
        if (target != null && !dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    /** The view that scrolls while a shortcut is dragged over its edge. */
    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    /** Starts dragging the view's shortcut; nothing happens while another drag runs. */
    public void startDrag(View view, DragSource source, Object info, int dragAction) {
        if (dragging) {
            return;
        }
        dragging = true;
        dragObject = new DragTarget.DragObject();
        dragObject.dragView = view;
        dragObject.dragSource = source;
        dragObject.info = info;
        if (dragLayer != null && view != null) {
            dragLayer.getDescendantRect(view, hitRect);
            dragObject.x = hitRect.centerX();
            dragObject.y = hitRect.centerY();
        }
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragBegin(source, info, dragAction);
        }
    }

    /** The finger moved to x, y of the drag layer. */
    public void onDragMove(int x, int y) {
        if (!dragging || dragObject == null) {
            return;
        }
        dragObject.x = x;
        dragObject.y = y;
        DragTarget target = findTarget(x, y);
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(dragObject);
            }
            if (target != null) {
                target.onDragEnter(dragObject);
            }
            lastTarget = target;
        } else if (target != null) {
            target.onDragOver(dragObject);
        }
        if (target != null) {
            target.onDragMove(dragObject, new PointF(x, y));
        }
    }

    /** The finger was lifted at x, y of the drag layer: the target under it takes the shortcut. */
    public void drop(int x, int y) {
        if (!dragging || dragObject == null) {
            return;
        }
        onDragMove(x, y);
        DragTarget target = lastTarget;
        if (target != null) {
            target.onDragExit(dragObject);
            if (target.acceptsDrop(dragObject)) {
                target.onDrop(dragObject);
                dragObject.dragComplete = true;
            }
        }
        endDrag();
    }

    /** Ends a running drag without a drop. */
    public void cancelDrag() {
        if (!dragging) {
            return;
        }
        if (lastTarget != null && dragObject != null) {
            lastTarget.onDragExit(dragObject);
        }
        endDrag();
    }

    /** Forgets the last drag. */
    public void resetDrag() {
        dragObject = null;
        lastTarget = null;
    }

    private void endDrag() {
        dragging = false;
        if (dragObject != null && dragObject.dragView != null) {
            dragObject.dragView.setVisibility(View.VISIBLE);
        }
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStop();
        }
        resetDrag();
    }

    private DragTarget findTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DragTarget target = dropTargets.get(i);
            if (!target.isDropTarget()) {
                continue;
            }
            target.getHitRectInDragLayer(hitRect);
            if (hitRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }
}
