package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** The tag of a promotion card: its text on a rounded patch of the base colour. */
public class CmtDynamicAdsTagView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public CmtDynamicAdsTagView(Context context) {
        this(context, null);
    }

    public CmtDynamicAdsTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        background.setColor(0);
        setBackground(background);
    }

    public void setBaseColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
