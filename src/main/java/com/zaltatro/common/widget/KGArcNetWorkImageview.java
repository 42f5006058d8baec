package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A round avatar whose picture is loaded from the net (by Glide, into this view). */
public class KGArcNetWorkImageview extends KGArcImageview {

    public KGArcNetWorkImageview(Context context) {
        super(context);
    }

    public KGArcNetWorkImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGArcNetWorkImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
