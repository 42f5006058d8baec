package com.zaltatro.android.app.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.common.widget.KGPullListView;

/**
 * A pull list whose rows can be dragged to a new place: a touch that moves over other rows drags
 * the row it began on, reports each step to the drag listener and the new place to the drop
 * listener on release; near the top or bottom edge it scrolls at the speed the scroll profile
 * gives. The touch listener sees every touch first.
 */
public class DragSortListView extends KGPullListView {

    /** Sees every touch before the list handles it. */
    public interface h {
        boolean onTouch(View v, MotionEvent event);
    }

    public interface TouchListener extends h {
    }

    /** Told where a dragged row was dropped; the other calls are the same event under other names. */
    public interface DropListener {
        void drop(int from, int to);

        default void onMove(int from, int to) {
            drop(from, to);
        }

        default void onDragMove(int from, int to) {
            drop(from, to);
        }

        default void onDrop(int from, int to) {
            drop(from, to);
        }
    }

    /** Told each step of a drag. */
    public interface DragListener {
        void drag(int from, int to);
    }

    /** Told when a row is dragged out (removed) and when the drag ends. */
    public interface DragActionListener {
        void onDragRemove(int which);

        void onDragFinished();
    }

    /** How fast the list scrolls while a row is held near an edge. */
    public interface DragScrollProfile {
        float getSpeed(float ratio, long time);
    }

    public interface b_2 extends DragActionListener {
        void a_(int position);

        void a();

        void onLongPress(int position);

        void onRelease();

        void onRemove(int which);

        void onRemoveFinished();

        void onCancel();
    }

    public interface c_2 extends DragListener {
        void a(int startPosition, int endPosition);

        void onDragStarted(int firstVisibleItem, int itemsInLayout);

        void onDragStart(int start, int end);

        void onDrag(int from, int to);
    }

    public interface d_2 extends DragScrollProfile {
        float a(float orgSpeed, long dur);

        float computeDragSpeed(float maxSpeed, long fireTime);
    }

    private DropListener dropListener;
    private DragListener dragListener;
    private DragActionListener dragActionListener;
    private DragScrollProfile dragScrollProfile;
    private h dragTouchListener;
    private boolean delayStartDrag;
    private boolean dragEnabled = true;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private long dragStartTime;
    private float downY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDragActionListener(DragActionListener listener) {
        dragActionListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        dragScrollProfile = profile;
    }

    public void setDragTouchListener(h listener) {
        dragTouchListener = listener;
    }

    /** With a delayed start, a drag begins only once the finger has moved past the touch slop. */
    public void setDelayStartDrag(boolean delay) {
        delayStartDrag = delay;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragTouchListener != null) {
            dragTouchListener.onTouch(this, ev);
        }
        if (!dragEnabled || (dropListener == null && dragListener == null)) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragFrom = delayStartDrag ? INVALID_POSITION : position;
                dragTo = dragFrom;
                dragStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom == INVALID_POSITION && delayStartDrag
                        && Math.abs(ev.getY() - downY) > android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragFrom = pointToPosition((int) ev.getX(), (int) downY);
                    dragTo = dragFrom;
                }
                if (dragFrom != INVALID_POSITION) {
                    if (position != INVALID_POSITION && position != dragTo) {
                        if (dragListener != null) {
                            dragListener.drag(dragTo, position);
                        }
                        dragTo = position;
                    }
                    scrollNearEdge(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragFrom != INVALID_POSITION) {
                    int from = dragFrom;
                    int to = dragTo;
                    dragFrom = INVALID_POSITION;
                    dragTo = INVALID_POSITION;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && from != to && dropListener != null) {
                        dropListener.drop(from, to);
                    }
                    if (dragActionListener != null) {
                        dragActionListener.onDragFinished();
                    }
                    if (from != to) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int dragTop;

    /** Where the rows start below what the page pins over the list (px): the top edge for scrolling while dragging. */
    public void setDragTop(int dragTop) {
        this.dragTop = dragTop;
    }

    private void scrollNearEdge(float y) {
        if (dragScrollProfile == null || getHeight() <= 0) {
            return;
        }
        float edge = getHeight() / 6f;
        float ratio;
        // Rows under the page's pinned header (above dragTop) count as the top edge.
        y -= dragTop;
        if (y < edge) {
            ratio = -(edge - y) / edge;
        } else if (y + dragTop > getHeight() - edge) {
            ratio = (y + dragTop - (getHeight() - edge)) / edge;
        } else {
            return;
        }
        float speed = dragScrollProfile.getSpeed(Math.abs(ratio), System.currentTimeMillis() - dragStartTime);
        if (speed != 0f) {
            smoothScrollBy((int) (Math.signum(ratio) * speed), 0);
        }
    }
}
