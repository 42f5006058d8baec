package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player page's round play/pause button: a player image button (it fades while pressed) whose
 * square bounds hold the round play or pause picture.
 */
public class PlayerCircleButton extends PlayerImageButton {

    public PlayerCircleButton(Context context) {
        super(context);
    }

    public PlayerCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerCircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Keeps the button square, the smaller of its two measured sides. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (side > 0) {
            setMeasuredDimension(side, side);
        }
    }
}
