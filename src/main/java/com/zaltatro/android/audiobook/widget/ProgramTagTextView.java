package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The small text tag on a program's cover ("完结", "连载", "限免", a radio's subtitle); built in code
 * or from a layout, styled by its owner.
 */
public class ProgramTagTextView extends TextView {

    public ProgramTagTextView(Context context) {
        super(context);
    }

    public ProgramTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
