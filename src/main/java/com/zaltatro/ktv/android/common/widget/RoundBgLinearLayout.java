package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout on a rounded background of the colour that setColor gives, with an optional stroke. */
public class RoundBgLinearLayout extends LinearLayout {
    private final GradientDrawable background = new GradientDrawable();

    public RoundBgLinearLayout(Context context) {
        this(context, null);
    }

    public RoundBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setBackgroundDrawable(background);
    }

    /** The fill colour, and the stroke colour (0: no stroke). */
    public void setColor(int color, int strokeColor) {
        background.setColor(color);
        background.setStroke(strokeColor == 0 ? 0 : Math.max(1, Math.round(getResources().getDisplayMetrics().density)), strokeColor);
        invalidate();
    }
}
