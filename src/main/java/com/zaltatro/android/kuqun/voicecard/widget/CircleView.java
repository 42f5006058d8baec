/*
 * Draws a filled, anti-aliased circle centred in the view; callers set its colour through
 * setCircleColor, which configures the shared Paint and requests a redraw.
 */
package com.zaltatro.android.kuqun.voicecard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint = new Paint();

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCircleColor(int color){
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.invalidate();
    }


    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The radius is half the width, so the circle's diameter equals the view's width whatever
        // its height, and integer division drops odd pixels.
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
    }
}
