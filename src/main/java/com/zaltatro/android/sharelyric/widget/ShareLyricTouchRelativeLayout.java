package com.zaltatro.android.sharelyric.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The lyric picture's frame on the portrait share page: the touches it is handed go through a
 * gesture detector, and each scroll goes to the callback (the page turns vertical moves into
 * brightness steps).
 */
public class ShareLyricTouchRelativeLayout extends RelativeLayout {

    /** Hears a scroll: the down and current events and the distance moved since the last one. */
    public interface TouchScrollCallback {
        boolean onScroll(MotionEvent down, MotionEvent current, float distanceX, float distanceY);
    }

    private TouchScrollCallback scrollCallback;
    private final GestureDetector gestureDetector;

    public ShareLyricTouchRelativeLayout(Context context) {
        this(context, null);
    }

    public ShareLyricTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return scrollCallback != null && scrollCallback.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    public void setScollCallBack(TouchScrollCallback callback) {
        this.scrollCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
