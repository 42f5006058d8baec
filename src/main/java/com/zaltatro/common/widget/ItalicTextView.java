package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text drawn slanted, as the grade of a user's page is shown. */
public class ItalicTextView extends TextView {

    /** The slant: the text leans right by a quarter of its height. */
    private static final float SKEW_X = -0.25f;

    public ItalicTextView(Context context) {
        this(context, null);
    }

    public ItalicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getPaint().setTextSkewX(SKEW_X);
    }
}
