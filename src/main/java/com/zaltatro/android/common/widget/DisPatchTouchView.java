package com.zaltatro.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The root of a panel window laid over an activity: a touch that none of its children takes goes
 * on to the activity below, at the same place on the screen, while dispatching is enabled.
 */
public class DisPatchTouchView extends FrameLayout {
    private boolean dispatchEnabled;
    private Activity targetActivity;

    public DisPatchTouchView(Context context) {
        super(context);
    }

    public DisPatchTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableDipatch(boolean enable) {
        dispatchEnabled = enable;
    }

    public void setToDisPatchActivity(Activity activity) {
        targetActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatchEnabled || targetActivity == null || targetActivity.isFinishing()) {
            return super.onTouchEvent(event);
        }
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationOnScreen(here);
        targetActivity.getWindow().getDecorView().getLocationOnScreen(there);
        MotionEvent forwarded = MotionEvent.obtain(event);
        forwarded.offsetLocation(here[0] - there[0], here[1] - there[1]);
        try {
            return targetActivity.dispatchTouchEvent(forwarded);
        } finally {
            forwarded.recycle();
        }
    }
}
