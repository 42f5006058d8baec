package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** An action of a feed row (comment, like): its icon beside its label, shown chosen or not. */
public class FunctionTextView extends TextView {

    public FunctionTextView(Context context) {
        this(context, null);
    }

    public FunctionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Shows the action as chosen (the selected state of its icon and text colours) or not. */
    public void setSelect(boolean select) {
        setSelected(select);
    }
}
