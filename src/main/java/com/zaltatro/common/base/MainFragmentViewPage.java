package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.swipeTab.SwipeViewPage;

/**
 * The pager of a page's tabs inside the main screen. Its {@link OnPageStateListener} says whether
 * the user may swipe to the previous or the next tab, and hears when a swipe is refused; an {@link
 * OnScrollDistanceListener} hears how far the finger has dragged the pages.
 */
public class MainFragmentViewPage extends SwipeViewPage {

    /**
     * Whether a swipe to the previous or the next tab is allowed, under the names pages know it by
     * (each hands on to the next; all allow by default), and what a page hears when one is refused.
     */
    public interface OnPageStateListener extends SwipeViewPage.PageScrollListener {
        @Override
        default boolean canScrollLeft() {
            return canScrollBackward();
        }

        default boolean canScrollBackward() {
            return hasPrevious();
        }

        default boolean hasPrevious() {
            return true;
        }

        @Override
        default boolean canRightSwipe() {
            return canScrollRight();
        }

        default boolean canScrollRight() {
            return canScrollForward();
        }

        default boolean canScrollForward() {
            return hasNext();
        }

        default boolean hasNext() {
            return true;
        }

        /** A swipe was refused: the pages stay. */
        default void onSlideRejected() {
            onScrollBlocked();
        }

        default void onScrollBlocked() {
            onPageStateChanged();
        }

        default void onPageStateChanged() {
            onStateChanged();
        }

        default void onStateChanged() {
            onReset();
        }

        default void onReset() {
        }
    }

    /** Hears how far the finger has dragged the pages since it went down, in pixels; positive towards the next page. */
    public interface OnScrollDistanceListener {
        void onScrollDistance(float distance);
    }

    private OnScrollDistanceListener scrollDistanceListener;
    private float downX;

    public MainFragmentViewPage(Context context) {
        super(context);
    }

    public MainFragmentViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener decides which swipes the pages follow; a refused swipe is told to it. */
    public void setPageStateListener(final OnPageStateListener listener) {
        if (listener == null) {
            setPageScrollListener(null);
            return;
        }
        setPageScrollListener(new SwipeViewPage.PageScrollListener() {
            @Override
            public boolean canSlideLeft() {
                boolean allowed = listener.canSlideLeft();
                if (!allowed) {
                    listener.onSlideRejected();
                }
                return allowed;
            }

            @Override
            public boolean canSlideRight() {
                boolean allowed = listener.canSlideRight();
                if (!allowed) {
                    listener.onSlideRejected();
                }
                return allowed;
            }
        });
    }

    /** With false the user can't swipe between the pages; they change only through code (the tabs). */
    public void setCanSlide(boolean canSlide) {
        setTouchDisabled(!canSlide);
    }

    public void setOnScrollDistanceListener(OnScrollDistanceListener listener) {
        scrollDistanceListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollDistanceListener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                scrollDistanceListener.onScrollDistance(downX - ev.getX());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
