package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The empty view of a list page: one centred line that says why there is nothing to show.
 */
public class KGLoadEmptyCommonView extends TextView {

    public KGLoadEmptyCommonView(Context context) {
        this(context, null);
    }

    public KGLoadEmptyCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGLoadEmptyCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }
}
