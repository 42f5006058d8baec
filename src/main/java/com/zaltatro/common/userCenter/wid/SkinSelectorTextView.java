package com.zaltatro.common.userCenter.wid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The action button of a user row (follow, chat, upload, enable ...). Its current type picks its
 * look: type 8 asks the user to act and is filled, every other type is outlined.
 */
public class SkinSelectorTextView extends TextView {

    public static final int TYPE_HIGHLIGHT = 8;

    private int currType;

    public SkinSelectorTextView(Context context) {
        this(context, null);
    }

    public SkinSelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyType();
    }

    public int getCurrType() {
        return currType;
    }

    public void setCurrType(int type) {
        this.currType = type;
        applyType();
    }

    /** On another user's list the button is dimmed like the row's other controls. */
    public void applyGuestStyle() {
        setAlpha(0.6f);
    }

    private void applyType() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(14 * density);
        if (currType == TYPE_HIGHLIGHT) {
            background.setColor(0xff2ca2f9);
            setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke(Math.max(1, (int) density), 0xff999999);
            setTextColor(0xff333333);
        }
        setBackground(background);
    }
}
