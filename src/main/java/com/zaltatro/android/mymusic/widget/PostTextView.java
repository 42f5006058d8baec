package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The label that shows a playlist's posting state (e.g. under review) in playlist rows. */
public class PostTextView extends TextView {

    public PostTextView(Context context) {
        super(context);
    }

    public PostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
