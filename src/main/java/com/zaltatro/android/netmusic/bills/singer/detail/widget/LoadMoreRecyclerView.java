package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * A horizontal list that, dragged on past its last item, pulls out a footer: the footer widens
 * with the drag, and releasing it once it says it is expanded asks it to load more (the singer
 * page opens the full list then). The footer shrinks back to its resting width afterwards.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    /** The pulled-out footer. */
    public interface FooterCallback {
        /** Whether the drag went far enough that releasing loads more. */
        boolean isExpanded();

        /** The list was dragged width pixels past its end (0 when back at rest). */
        void onDrag(int width);

        int getWidth();

        void onRelease();

        /** Released while expanded. */
        default void onLoadMore() {
        }
    }

    /** Dragging moves the footer by half the finger's way, so the pull feels stiff. */
    static final float DRAG_RATE = 0.5f;

    private FooterCallback footer;
    private boolean enablePull;
    private boolean disallowIntercept;
    private float lastX = -1;
    private int pulled;
    private ValueAnimator backAnimator;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnFooterView(FooterCallback footer) {
        this.footer = footer;
    }

    public void setEnablePull(boolean enablePull) {
        this.enablePull = enablePull;
    }

    /** Keeps the parents (a pager, a vertical scroll) from taking the horizontal drags. */
    public void setDisallowIntercept(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disallowIntercept && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!enablePull || footer == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getRawX();
                stopBack();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (lastX < 0) {
                    lastX = e.getRawX();
                }
                float dx = e.getRawX() - lastX;
                lastX = e.getRawX();
                if (isAtEnd() && (dx < 0 || pulled > 0)) {
                    pulled = Math.max(0, pulled - Math.round(dx * DRAG_RATE));
                    footer.onDrag(pulled);
                    scrollToEnd();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = -1;
                if (pulled > 0) {
                    if (footer.isExpanded() && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        footer.onLoadMore();
                    }
                    footer.onRelease();
                    springBack();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean isAtEnd() {
        Adapter adapter = getAdapter();
        LayoutManager manager = getLayoutManager();
        if (adapter == null || adapter.getItemCount() == 0 || !(manager instanceof LinearLayoutManager)) {
            return false;
        }
        return ((LinearLayoutManager) manager).findLastVisibleItemPosition() == adapter.getItemCount() - 1;
    }

    private void scrollToEnd() {
        Adapter adapter = getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void springBack() {
        stopBack();
        backAnimator = ValueAnimator.ofInt(pulled, 0);
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulled = (Integer) animation.getAnimatedValue();
                if (footer != null) {
                    footer.onDrag(pulled);
                }
            }
        });
        backAnimator.start();
    }

    private void stopBack() {
        if (backAnimator != null) {
            backAnimator.cancel();
            backAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBack();
        super.onDetachedFromWindow();
    }
}
