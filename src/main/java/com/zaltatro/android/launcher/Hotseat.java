package com.zaltatro.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The hot seats ("more"): a grid of shortcuts under the desk row that scrolls sideways when it
 * holds more columns than the screen shows. A scroll listener hears each move and the end of a
 * scroll.
 */
public class Hotseat extends HorizontalScrollView {

    /** Hears the hot seats scroll. */
    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);

        void onScrollEnd();
    }

    private static final long SCROLL_END_DELAY = 100;

    private final CellLayout layout;
    private ScrollListener scrollListener;
    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            if (scrollListener != null) {
                scrollListener.onScrollEnd();
            }
        }
    };

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        layout = new CellLayout(context);
        addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CellLayout getLayout() {
        return layout;
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
            // The scroll has ended when no further move comes within the delay.
            removeCallbacks(scrollEndCheck);
            postDelayed(scrollEndCheck, SCROLL_END_DELAY);
        }
    }

    /** Stops a running fling where it is. */
    public void onPause() {
        smoothScrollTo(getScrollX(), getScrollY());
        removeCallbacks(scrollEndCheck);
    }

    public void refreshIcons() {
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).updateSkin();
            }
        }
    }
}
