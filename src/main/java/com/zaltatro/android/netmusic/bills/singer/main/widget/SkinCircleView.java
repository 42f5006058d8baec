/*
 * Draws a stroked circle whose color runs diagonally from the skin's common-widget color to a
 * fixed color resource. Both colors and the shader are rebuilt on every draw, so updateSkin and
 * setClicked only need to request a redraw.
 */
package com.zaltatro.android.netmusic.bills.singer.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinCircleView extends View implements SkinAware {

    private Paint paint = new Paint();

    private int strokeWidth;

    public SkinCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SkinCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void setClicked(boolean clicked) {
        invalidate();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        strokeWidth = DisplayUtils.dip2px(getContext(), 1.5f);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * This width is in pixels, unlike the 1.5dp default converted in initPaint.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(this.strokeWidth);
        invalidate();
    }

    private int endColor, startColor;

    private LinearGradient gradient;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        startColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        endColor = getResources().getColor(R.color.qo);

        // The gradient runs from the bottom-left corner in the start color to the top-right corner
        // in the end color.
        gradient = new LinearGradient(0, getHeight(), getWidth(), 0, startColor, endColor, Shader.TileMode.REPEAT);

        paint.setShader(gradient);

        // The radius is half the width minus half the stroke, so a stroke centered on the path
        // stays inside the view. For example, width 40px and stroke 4px give radius 18, with the
        // outer edge at 20. Integer division rounds down: stroke 3 removes only 1.
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2 - strokeWidth / 2, paint);
    }

    @Override
    public void updateSkin() {
        invalidate();
    }
}
