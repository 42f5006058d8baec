package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer of the home screen that shortcuts are dragged over: while a drag runs it takes the
 * touches and hands them to the drag controller.
 */
public class DragLayer extends FrameLayout {

    private Launcher launcher;
    private MiniAppStackManager dragController;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Launcher launcher, MiniAppStackManager dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    /** The descendant's bounds in this layer's coordinates. */
    public void getDescendantRect(View descendant, Rect outRect) {
        outRect.set(0, 0, descendant.getWidth(), descendant.getHeight());
        if (descendant != this && isAncestorOf(descendant)) {
            offsetDescendantRectToMyCoords(descendant, outRect);
        }
    }

    private boolean isAncestorOf(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController != null && MiniAppStackManager.isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController == null || !MiniAppStackManager.isDragging()) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragController.onDragMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                dragController.drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragController.cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }
}
