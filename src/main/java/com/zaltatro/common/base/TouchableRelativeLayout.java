package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The part of the playing bar that takes taps (its picture and titles), as the layout declares it. */
public class TouchableRelativeLayout extends RelativeLayout {

    public TouchableRelativeLayout(Context context) {
        super(context);
    }

    public TouchableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
