/*
 * Draws a filled, downward-pointing triangle across the view's full width and height.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 朝下的三角形尖角View
 */
public class TriangleView extends View {

    private Paint paint;
    private Path path;

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
        // The color is given in ARGB form: black with alpha 0x99.
        paint.setColor(0x99000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw so it follows the current size. For example, a 20x10
        // view gives the points (0,0), (10,10) and (20,0).
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth() / 2, getHeight());
        path.lineTo(getWidth(), 0);
        path.close();
        canvas.drawPath(path,paint);
    }
}
