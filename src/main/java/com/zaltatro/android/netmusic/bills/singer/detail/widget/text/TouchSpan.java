/*
 * A span marker holding a pressed flag and an optional click listener. onSpanClick records the
 * click with DataCollector first. Anything that call throws is swallowed, and then the click goes
 * to the listener. With no listener, only the record is made.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget.text;

import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;

public class TouchSpan {

    private OnSpanClickListener listener;
    private boolean pressed = false;

    public interface OnSpanClickListener {
        void onClick(TextView view, TouchSpan span);
    }

    public TouchSpan() {
    }

    public TouchSpan(OnSpanClickListener listener) {
        this.listener = listener;
    }

    public void dispatchClick(TextView view) {
        if (listener != null) {
            listener.onClick(view, this);
        }
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void onSpanClick(TextView view) {
        // Any Throwable from tracking is caught, so the listener still runs.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        dispatchClick(view);
    }
}
