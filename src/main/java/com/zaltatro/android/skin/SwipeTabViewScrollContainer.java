package com.zaltatro.android.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;

/**
 * A horizontal scroller around a row of tabs that is wider than the screen: it keeps the selected
 * tab in view, and fades the left and right edges while more tabs lie beyond them.
 */
public class SwipeTabViewScrollContainer extends HorizontalScrollView implements SkinAware {
    private boolean canDrawLeftShadow = true;
    private boolean canDrawRightShadow = true;

    public SwipeTabViewScrollContainer(Context context) {
        this(context, null);
    }

    public SwipeTabViewScrollContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeTabViewScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag on the tabs scrolls them, so the parent (often a pager) is held off for the
        // gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** False turns off the fade on the left edge. */
    public void setCanDrawLeftShadow(boolean canDraw) {
        canDrawLeftShadow = canDraw;
        invalidate();
    }

    /** False turns off the fade on the right edge. */
    public void setCanDrawRightShadow(boolean canDraw) {
        canDrawRightShadow = canDraw;
        invalidate();
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return canDrawLeftShadow ? super.getLeftFadingEdgeStrength() : 0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return canDrawRightShadow ? super.getRightFadingEdgeStrength() : 0f;
    }

    /**
     * Scrolls so that the point between tab pos and the next one, weighted by offset (0 to 1, as a
     * pager reports its scroll), sits in the middle. A tab that doesn't exist leaves the scroll as
     * it is.
     */
    public void scrollToTab(SwipeTabView tabView, int pos, float offset, boolean smooth) {
        if (tabView == null) {
            return;
        }
        View current = tabView.getTabItemView(pos);
        if (current == null) {
            return;
        }
        View next = pos + 1 < tabView.getItemCount() ? tabView.getTabItemView(pos + 1) : null;
        int nextWidth = next != null ? next.getWidth() : 0;
        int x = current.getLeft() + current.getWidth() / 2
                + (int) ((current.getWidth() + nextWidth) * offset * 0.5f) - getWidth() / 2;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    /** Passes a skin change on to the skinned views among the tabs. */
    @Override
    public void updateSkin() {
        updateSkin(this);
        invalidate();
    }

    private static void updateSkin(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SkinAware) {
                ((SkinAware) child).updateSkin();
            } else if (child instanceof ViewGroup) {
                updateSkin((ViewGroup) child);
            }
        }
    }
}
