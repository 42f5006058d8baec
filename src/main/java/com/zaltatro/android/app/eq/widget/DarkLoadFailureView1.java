package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

/** The load-failure view of the dark sound-effect pages; a tap on it retries the load. */
public class DarkLoadFailureView1 extends KGLoadFailureCommonViewBase {

    public DarkLoadFailureView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DarkLoadFailureView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
