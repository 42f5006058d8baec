package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout whose content fades out towards the bottom of a region: the band of fadeHeight pixels
 * that ends bottomShift pixels above the end of the content (startOffset + contentHeight). With
 * colours set, the band is painted from colorStart to colorEnd over the content; without them the
 * content itself turns transparent there. The setters chain; apply() redraws.
 */
public class FadeOverLinearLayout extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startOffset;
    private int contentHeight;
    private int fadeHeight;
    private int bottomShift;
    private int colorStart = Color.TRANSPARENT;
    private int colorEnd = Color.TRANSPARENT;
    private boolean colorsSet;
    /** A threshold of 0 turns the fade off (content that doesn't scroll); unset, the fade shows. */
    private int scrollThreshold = -1;

    public FadeOverLinearLayout(Context context) {
        super(context);
    }

    public FadeOverLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeOverLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FadeOverLinearLayout setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    public FadeOverLinearLayout setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        return this;
    }

    public FadeOverLinearLayout setFadeHeight(int fadeHeight) {
        this.fadeHeight = fadeHeight;
        return this;
    }

    public FadeOverLinearLayout setBottomShift(int bottomShift) {
        this.bottomShift = bottomShift;
        return this;
    }

    public FadeOverLinearLayout setColorStart(int colorStart) {
        this.colorStart = colorStart;
        colorsSet = true;
        return this;
    }

    public FadeOverLinearLayout setColorEnd(int colorEnd) {
        this.colorEnd = colorEnd;
        colorsSet = true;
        return this;
    }

    public FadeOverLinearLayout setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
        return this;
    }

    /** Takes the values set so far and redraws. */
    public void apply() {
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int bottom = startOffset + contentHeight - bottomShift;
        int top = bottom - fadeHeight;
        boolean fade = fadeHeight > 0 && contentHeight > 0 && scrollThreshold != 0 && getWidth() > 0;
        if (!fade) {
            super.dispatchDraw(canvas);
            return;
        }
        if (colorsSet) {
            super.dispatchDraw(canvas);
            paint.setXfermode(null);
            paint.setShader(new LinearGradient(0, top, 0, bottom, colorStart, colorEnd, Shader.TileMode.CLAMP));
            canvas.drawRect(0, top, getWidth(), bottom, paint);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setShader(new LinearGradient(0, top, 0, bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, getWidth(), bottom, paint);
        paint.setShader(null);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
        canvas.restoreToCount(layer);
    }
}
