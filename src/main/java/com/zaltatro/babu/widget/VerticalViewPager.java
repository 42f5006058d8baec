package com.zaltatro.babu.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A ViewPager that pages vertically: its pages stand one above the other and a swipe up shows the
 * next one. Touches are handed to the pager with their axes swapped, and each page is drawn shifted
 * from the pager's horizontal place to the vertical one. A ManualPageChangeListener hears the
 * user's own swipes (which way, and when a swipe starts and ends).
 */
public class VerticalViewPager extends ViewPager {

    /** Hears the swipes the user makes, as opposed to pages set by the code. */
    public interface ManualPageChangeListener {
        /** The user swiped towards the next page (isScrollDown) or the previous one. */
        void onManualPageChange(boolean isScrollDown);

        void onScrollStart();

        void onScrollEnd();
    }

    private ManualPageChangeListener manualPageChangeListener;
    private final int touchSlop;
    private float downY;
    private boolean swipeStarted;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setManualPageChangeListener(ManualPageChangeListener listener) {
        manualPageChangeListener = listener;
    }

    /** The number of pages the adapter holds; 0 without one. */
    public int getCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The event with x and y traded, scaled to the other axis's length. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = ev.getY() / height * width;
            float newY = ev.getX() / width * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackManualSwipe(ev);
        return super.onTouchEvent(swapXY(ev));
    }

    private void trackManualSwipe(MotionEvent ev) {
        if (manualPageChangeListener == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                swipeStarted = true;
                manualPageChangeListener.onScrollStart();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swipeStarted) {
                    break;
                }
                swipeStarted = false;
                float dy = ev.getY() - downY;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > touchSlop) {
                    manualPageChangeListener.onManualPageChange(dy < 0);
                }
                manualPageChangeListener.onScrollEnd();
                break;
            default:
                if (!swipeStarted) {
                    swipeStarted = true;
                    manualPageChangeListener.onScrollStart();
                }
                break;
        }
    }

    /** Puts each page where the vertical pager shows it instead of beside its neighbours. */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
