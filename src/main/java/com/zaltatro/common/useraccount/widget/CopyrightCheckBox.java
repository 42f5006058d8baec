package com.zaltatro.common.useraccount.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** The box a user ticks to state that the work being published is the user's own. */
public class CopyrightCheckBox extends CheckBox {

    public CopyrightCheckBox(Context context) {
        super(context);
    }

    public CopyrightCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyrightCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
