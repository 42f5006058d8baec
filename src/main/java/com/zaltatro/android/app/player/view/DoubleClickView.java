package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A see-through layer of the player page that tells a single tap from a double tap. Once events
 * are set to go up, it still hears the taps but lets them through to the views under it.
 */
public class DoubleClickView extends View {

    /** Hears a double tap, and a single tap once it is sure no second one follows. */
    public interface OnDoubleClickListener {
        void onDoubleClick();

        void onSingleClick();
    }

    private final GestureDetector detector;
    private OnDoubleClickListener listener;
    private boolean eventUp;

    public DoubleClickView(Context context) {
        this(context, null);
    }

    public DoubleClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.listener = listener;
    }

    /** Whether touches go on to the views under this one. */
    public void setEventUp(boolean eventUp) {
        this.eventUp = eventUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        return !eventUp && handled;
    }
}
