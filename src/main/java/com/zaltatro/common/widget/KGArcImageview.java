package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The round avatar of a user row: the picture cut to a circle, as {@link CircleImageView} draws it. */
public class KGArcImageview extends CircleImageView {

    public KGArcImageview(Context context) {
        super(context);
    }

    public KGArcImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGArcImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
