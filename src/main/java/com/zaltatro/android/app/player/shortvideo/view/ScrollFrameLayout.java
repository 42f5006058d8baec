package com.zaltatro.android.app.player.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports how far a finger drags across it: its listeners hear each move (the drag
 * so far, in pixels), the drag's share of the frame's height as it goes, and that share when the
 * finger lifts. The children get the touches as in any frame.
 */
public class ScrollFrameLayout extends FrameLayout {

    /** Hears a drag across the frame and where it ended (its share of the frame's height). */
    public interface OnScrollListener {
        void onScrollChanged(float dx, float dy);

        void onScrollEnd(float scrollPercent);

        /** Whether the page lets the frame report a drag in direction dir (negative: upward). */
        default boolean canScroll(float dir) {
            return true;
        }

        /** A drag that the page lets through begins. */
        default void onLoadStart() {
        }
    }

    /** Hears a drag across the frame and its share of the frame's height as it goes. */
    public interface ScrollListener {
        void onScrollChanged(float dx, float dy);

        void onScrollOffset(float offset);
    }

    private OnScrollListener onScrollListener;
    private ScrollListener scrollListener;
    private float downX;
    private float downY;
    private boolean dragStarted;

    public ScrollFrameLayout(Context context) {
        super(context);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragStarted = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (onScrollListener != null && onScrollListener.canScroll(dy)) {
                    if (!dragStarted) {
                        dragStarted = true;
                        onScrollListener.onLoadStart();
                    }
                    onScrollListener.onScrollChanged(dx, dy);
                }
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(dx, dy);
                    scrollListener.onScrollOffset(share(dy));
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onScrollListener != null) {
                    onScrollListener.onScrollEnd(share(ev.getY() - downY));
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private float share(float dy) {
        return getHeight() > 0 ? dy / getHeight() : 0f;
    }
}
