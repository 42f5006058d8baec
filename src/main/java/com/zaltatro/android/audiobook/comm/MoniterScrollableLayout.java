package com.zaltatro.android.audiobook.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/** A scrollable header layout that tells its callback when a touch on it starts and ends. */
public class MoniterScrollableLayout extends KtvScrollableLayout {

    public interface TouchCallback {
        void onTouchStart();

        void onTouchEnd();
    }

    private TouchCallback touchCallback;

    public MoniterScrollableLayout(Context context) {
        super(context);
    }

    public MoniterScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoniterScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchCallback != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchCallback.onTouchStart();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchCallback.onTouchEnd();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
