package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.greenrobot.event.BaseEventBusEvent;

/**
 * The player page's scrolling root: it tells its {@link ScrollListener} each vertical offset it
 * scrolls to. The page posts the offset as a {@link ScrollPositionEvent} (what 1, the offset as
 * its Integer argument), which the floating buttons take as an {@link OffsetEvent}.
 */
public class ScrollablePlayerRelativeLayout extends RelativeLayout {

    /** Told of each vertical offset, and of the offset where a scroll comes to rest. */
    public interface ScrollListener {
        void onScrollChanged(int offsetY);

        void onScrollEnd(int offsetY);
    }

    private ScrollListener scrollListener;

    public ScrollablePlayerRelativeLayout(Context context) {
        super(context);
    }

    public ScrollablePlayerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollablePlayerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && t != oldt) {
            scrollListener.onScrollChanged(t);
        }
    }

    /** Tells the listener of the offset the page moved to. */
    protected void notifyScrollChanged(int offsetY) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(offsetY);
        }
    }

    /** Tells the listener that the scroll came to rest at the offset. */
    protected void notifyScrollEnd(int offsetY) {
        if (scrollListener != null) {
            scrollListener.onScrollEnd(offsetY);
        }
    }

    /** A change of the page's offset: what 1 carries the vertical offset (Integer) as argument 0. */
    public static class OffsetEvent extends BaseEventBusEvent {
        public OffsetEvent(short what, Object... arguments) {
            super(what, arguments);
        }
    }

    /** The offset the page scrolled to, as the page posts it; subscribers of OffsetEvent get it too. */
    public static class ScrollPositionEvent extends OffsetEvent {
        public ScrollPositionEvent(short what, Object... arguments) {
            super(what, arguments);
        }
    }
}
