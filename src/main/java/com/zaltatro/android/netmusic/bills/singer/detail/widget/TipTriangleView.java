/*
 * Fills a right triangle in a fixed opaque blue, with corners at the view's top-left, top-right
 * and bottom-right. The path is reused and rebuilt on every draw, so it follows the current size.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TipTriangleView extends View {

    private Paint paint;
    private Path path = new Path();

    public TipTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TipTriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff0090ff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        // Returning to the start closes the shape along the diagonal; for a 20×10 view the corners
        // are (0,0), (20,0) and (20,10).
        path.lineTo(0, 0);
        canvas.drawPath(path, paint);
    }
}
