package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One of the action buttons under a playlist's header (comment, download, share, favourite): its
 * icon stands above its label, both centred.
 */
public class SpecialFunctionTextView extends TextView {

    public SpecialFunctionTextView(Context context) {
        this(context, null);
    }

    public SpecialFunctionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialFunctionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    /** The icon above the label, at its own size; null removes it. */
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setCompoundDrawables(null, drawable, null, null);
    }
}
