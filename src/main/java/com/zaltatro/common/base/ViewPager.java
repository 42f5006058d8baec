package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager of the app's pages. Its listener also learns whether a page was reached by scrolling
 * (a swipe or a smooth scroll) or set at once, and when the pager settles on a page; touches that
 * start on an ignored view (a view that scrolls sideways itself) don't move the pager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private boolean slidingEnabled = true;

    /** Each call does nothing unless the listener overrides it. */
    public interface PageChangeListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /** A page is about to be selected (heard just before onPageSelected). */
        default void onPageSelecting(int position) {
        }

        /** A page was selected, reached by scrolling (true) or set at once (false). */
        default void onPageSelected(int position, boolean smoothScroll) {
            onPageSelected(position);
        }

        default void onPageSelected(int position) {
        }

        /** Heard after onPageSelected: the page in view changed. */
        default void onPageChanged(int position, boolean smoothScroll) {
        }

        /** Heard after onPageChanged: the change of page is done. */
        default void onPageChangeCommitted(int position, boolean smoothScroll) {
        }

        /** Heard last when a page is selected: the page shows. */
        default void onPageVisible(int position, boolean smoothScroll) {
        }

        default void onPageScrollStateChanged(int state) {
        }

        /** Heard after onPageScrollStateChanged, with the same state. */
        default void onPageStateChanged(int state) {
        }

        /** The pager came to rest on the page. */
        default void onPageSettled(int position) {
        }

        /** Heard with onPageSettled: the page now shown at rest. */
        default void onStatusChanged(int shownPage) {
        }

        /** Heard after onPageSettled: the page's scroll animation is over. */
        default void onPageSelectedAfterAnimation(int position) {
        }

        /** The page at the position was kept for a later selection. */
        default void onPageReserved(int position) {
        }

        /** The page at the position was set back to its start. */
        default void onPageReset(int position) {
        }
    }

    /**
     * The listener under its short names: a the scroll, a(int, boolean) a page selected (reached by
     * scrolling or not), b_ the page selected, h_ the scroll state.
     */
    public interface e_2 extends PageChangeListener {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int position, boolean smoothScroll);

        void b_(int position);

        void h_(int state);

        @Override
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            a(position, positionOffset, positionOffsetPixels);
        }

        @Override
        default void onPageSelected(int position, boolean smoothScroll) {
            a(position, smoothScroll);
            onPageSelected(position);
        }

        @Override
        default void onPageSelected(int position) {
            b_(position);
        }

        @Override
        default void onPageScrollStateChanged(int state) {
            h_(state);
        }
    }

    private final List<View> ignoredViews = new ArrayList<>();
    private final Rect hitRect = new Rect();
    private boolean smoothSelect = true;
    private boolean gestureIgnored;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(final PageChangeListener listener) {
        clearOnPageChangeListeners();
        if (listener == null) {
            return;
        }
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                boolean smooth = smoothSelect;
                listener.onPageSelecting(position);
                listener.onPageSelected(position, smooth);
                listener.onPageChanged(position, smooth);
                listener.onPageChangeCommitted(position, smooth);
                listener.onPageVisible(position, smooth);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
                listener.onPageStateChanged(state);
                if (state == SCROLL_STATE_IDLE) {
                    listener.onPageSettled(getCurrentItem());
                    listener.onStatusChanged(getCurrentItem());
                    listener.onPageSelectedAfterAnimation(getCurrentItem());
                }
            }
        });
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        smoothSelect = smoothScroll;
        try {
            super.setCurrentItem(item, smoothScroll);
        } finally {
            smoothSelect = true;
        }
    }

    /** False: a swipe doesn't move the pager; pages change only when the code sets them. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slidingEnabled && super.onTouchEvent(ev);
    }

    /** With true only the pages' own views take clicks; the pager itself takes none. */
    public void setOnlyClickChildView(boolean onlyChildren) {
        setClickable(!onlyChildren);
    }

    public void setIgnoredViews(List<View> views) {
        ignoredViews.clear();
        if (views != null) {
            ignoredViews.addAll(views);
        }
    }

    private boolean isOnIgnoredView(MotionEvent ev) {
        int[] location = new int[2];
        for (View view : ignoredViews) {
            if (view != null && view.isShown()) {
                view.getLocationOnScreen(location);
                hitRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                if (hitRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureIgnored = isOnIgnoredView(ev);
        }
        if (gestureIgnored || !slidingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
