package com.zaltatro.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A floating ball over a screen: it holds one content view, follows the finger while dragged
 * inside its root, and settles at the nearer side edge when let go. A tap reaches the content's
 * own click listeners; a drag does not.
 */
public class DragBall extends FrameLayout {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean ballEnabled = true;

    public DragBall(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragBall withContent(View content) {
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public DragBall withAlpha(float alpha) {
        setAlpha(alpha);
        return this;
    }

    /** Shows the ball at the right edge of root, a third of the way down. */
    public DragBall attachTo(final ViewGroup root) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.post(new Runnable() {
            @Override
            public void run() {
                setX(Math.max(0, root.getWidth() - getWidth()));
                setY(root.getHeight() / 3f);
            }
        });
        return this;
    }

    /** A disabled ball neither moves nor passes taps on. */
    public void setBallEnabled(boolean enabled) {
        ballEnabled = enabled;
        setEnabled(enabled);
    }

    public void setBallVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!ballEnabled) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!ballEnabled) {
            return true;
        }
        View parent = (View) getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float x = downX + ev.getRawX() - downRawX;
                float y = downY + ev.getRawY() - downRawY;
                if (parent != null) {
                    x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
                    y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
                }
                setX(x);
                setY(y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && parent != null) {
                    boolean toLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
                    animate().x(toLeft ? 0 : parent.getWidth() - getWidth()).setDuration(200).start();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
