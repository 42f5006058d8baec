/*
 * Button whose background corners are rounded to half its height, giving semicircular ends, and
 * whose width can be fixed to a percentage of the screen width. It drops to 30 percent opacity
 * while pressed, focused, selected or in disable mode. The background must be a GradientDrawable,
 * since onDraw casts it.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

/**
 * 提供一个两端为半圆的button（支持点击变暗效果），且可以通过配置一个屏幕宽度的百分比调整自身宽度
 */
public class KGCircleAndPercentButton extends Button {

    /**
     * Screen-width percentage read from the first styleable attribute; a value of 0 or less keeps
     * normal measuring.
     */
    private int cornerPercent = 0;
    /**
     * When false, drawable state changes leave alpha alone, though setDisableMode still sets it.
     */
    public boolean autoDimEnabled = true;//true表示默认启用选中时的变暗效果
    private boolean disabledMode = false;

    public KGCircleAndPercentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = context.obtainStyledAttributes(attrs, com.zaltatro.android.remix.R.styleable.KGCircleAndPercentButton);
        cornerPercent = attr.getInteger(0, 0);
        attr.recycle();
    }

    public KGCircleAndPercentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attr = context.obtainStyledAttributes(attrs, com.zaltatro.android.remix.R.styleable.KGCircleAndPercentButton);
        cornerPercent = attr.getInteger(0, 0);
        attr.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(autoDimEnabled) {
            boolean onstate = isPressed() || isFocused() || isSelected() || disabledMode;
            setAlpha(onstate ? 0.3F : 1.0F);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPx = displayMetrics.widthPixels;
        if (cornerPercent > 0) {
            // On a 1080-pixel-wide screen with a value of 80, the width becomes 864 pixels, which
            // is passed on as an EXACTLY spec.
            int layoutParams = widthPx * cornerPercent / 100;
            setMeasuredDimension(layoutParams, getMeasuredHeight());
            layoutParams = MeasureSpec.makeMeasureSpec(layoutParams, MeasureSpec.EXACTLY);
            super.onMeasure(layoutParams, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A measured height of 40 pixels gives a 20-pixel radius, so both ends become semicircles.
        int round = getMeasuredHeight() / 2;
        GradientDrawable mDrawable = (GradientDrawable) getBackground();
        mDrawable.setCornerRadius(round);
        setBackgroundDrawable(mDrawable);
    }

    /**
     * 
     * @param disableMode  true disable false enable
     */
    public void setDisableMode(boolean disableMode){
        // Applies the alpha at once instead of waiting for a state change, and does so even when
        // autoDimEnabled is false.
        disabledMode = disableMode;
        boolean onstate = isPressed() || isFocused() || isSelected() || disabledMode;
        setAlpha(onstate ? 0.3F : 1.0F);
    }
}
