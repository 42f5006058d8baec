package com.zaltatro.android.mv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The MV page's root: a vertical drag on it shrinks the split target (the video area) down to the
 * smaller scale height, or grows it back up to the larger one, while the bottom scroll view is
 * at its top. Each new height goes to the target's layout and to the split listener.
 */
public class ScrollScaleRelativeLayout extends RelativeLayout {

    /** Told the video area's new height after each change. */
    public interface OnScaleListener {
        void onSplitHeightChanged(int amount);
    }

    private View splitTarget;
    private View bottomScrollView;
    private OnScaleListener splitListener;
    private int minHeight;
    private int maxHeight;
    private int currentHeight;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;

    public ScrollScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public ScrollScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSplitTargets(View target) {
        this.splitTarget = target;
    }

    public void setSplitListener(OnScaleListener listener) {
        this.splitListener = listener;
    }

    public void setBottomScrollView(View view) {
        this.bottomScrollView = view;
    }

    /** The range the video area may take, e.g. 607 to 1080 for a portrait MV on a 1080 screen. */
    public void setScaleHeights(int min, int max) {
        this.minHeight = Math.min(min, max);
        this.maxHeight = Math.max(min, max);
        this.currentHeight = this.maxHeight;
    }

    /** Sets the video area to the current height within the range. */
    public void applyScale() {
        setSplitHeight(currentHeight);
    }

    private boolean canScale() {
        return splitTarget != null && maxHeight > minHeight;
    }

    private boolean bottomAtTop() {
        return bottomScrollView == null || !bottomScrollView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScale()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop && bottomAtTop()
                        && ((dy < 0 && currentHeight > minHeight) || (dy > 0 && currentHeight < maxHeight))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (ev.getY() - lastY);
                lastY = ev.getY();
                setSplitHeight(currentHeight + dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void setSplitHeight(int height) {
        if (splitTarget == null) {
            return;
        }
        int clamped = Math.max(minHeight, Math.min(maxHeight, height));
        currentHeight = clamped;
        ViewGroup.LayoutParams params = splitTarget.getLayoutParams();
        if (params != null && params.height != clamped) {
            params.height = clamped;
            splitTarget.setLayoutParams(params);
        }
        if (splitListener != null) {
            splitListener.onSplitHeightChanged(clamped);
        }
    }
}
