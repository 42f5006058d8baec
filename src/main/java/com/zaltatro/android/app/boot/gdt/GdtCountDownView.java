/*
 * Draws a white skip label centred on a translucent black rounded rectangle that fills the view.
 * onLayout records the view's size. The first onDraw after that computes the paints, the corner
 * radii and the text position once. Nothing is drawn before a layout has happened.
 */
package com.zaltatro.android.app.boot.gdt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;

/**
 * 广点通倒计时视图
 *
 */
public class GdtCountDownView extends View {
    private String tag = "GdtCountDownView";

    public GdtCountDownView(Context context) {
        super(context);
    }

    public GdtCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String skipText = "跳过";
    private boolean initialized = false;
    private float radiusX;
    private float radiusY;
    private Paint textPaint = new Paint();
    private float textX;
    private float textY;
    private Paint bgPaint = new Paint();
    private RectF boundsF;
    private Rect bounds;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCountDown(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (DebugLog.DEBUG) {
            DebugLog.f(tag, String.format(Locale.CHINA,
                    "left:%d,top:%d,right:%d,bottom:%d",
                    left, top, right, bottom));
        }
        if (bounds == null) {
            bounds = new Rect();
        }
        // Holds parent-relative coordinates. Only width and height are used when drawing.
        bounds.set(left,top,right,bottom);
    }

    private void drawCountDown(Canvas canvas) {
        // Before the first layout there is no size to centre against, so nothing is drawn.
        if (bounds == null) return;
        // Runs once, using the size from the first layout. Later size changes do not recompute the
        // text position or the background rectangle.
        if (!initialized) {
            initialized = true;
            bgPaint.setAntiAlias(true);
            radiusX = DisplayUtils.dip2px(getContext(), 13f);
            radiusY = DisplayUtils.dip2px(getContext(), 13f);

            textPaint.setTextSize(DisplayUtils.dip2px(getContext(), 12f));
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setAntiAlias(true);
            float textW = textPaint.measureText(skipText);
            // Centres the label horizontally: for example, a 120 px wide view and 48 px of text
            // give 60 - 24 = 36.
            textX = bounds.width() * 1.0f / 2f - textW / 2f;
            // Centres the glyphs vertically. Ascent is negative, so with height 60, ascent -28 and
            // descent 8 the baseline is 30 - (-20 / 2) = 40.
            textY = bounds.height() * 1.0f / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;

            // An alpha of 0x4C (76 of 255) gives roughly 30% opaque black.
            bgPaint.setColor(0x4C000000);
            bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Starts at 0,0 because the canvas is in the view's own coordinates, not the parent's.
            boundsF = new RectF(0,0,bounds.width(),bounds.height());
        }

        canvas.save();
        canvas.drawRoundRect(boundsF, radiusX, radiusY, bgPaint);
        canvas.drawText(skipText, textX, textY, textPaint);
        canvas.restore();

    }


}
