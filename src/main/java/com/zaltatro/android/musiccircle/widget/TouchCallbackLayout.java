/*
 * Lets a listener observe every touch event that reaches this FrameLayout, before its children see
 * it, without changing dispatch.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchCallbackLayout extends FrameLayout {
    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No value comes back from the listener, so it can watch but never consume or block
        // events; super still decides the result.
        if (callback != null) {
            callback.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private TouchEventListener callback = null;
    public void setCallback(TouchEventListener callback) {
        this.callback = callback;
    }

    public interface TouchEventListener {
        public void onTouch(MotionEvent event);
    }
}
