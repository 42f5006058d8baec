package com.zaltatro.android.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** The small arrow beside the "more" label: a chevron in the given colour. */
public class LauncherMoreIconArrow extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LauncherMoreIconArrow(Context context) {
        this(context, null);
    }

    public LauncherMoreIconArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff999999);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(w * 0.2f, h * 0.35f);
        path.lineTo(w * 0.5f, h * 0.65f);
        path.lineTo(w * 0.8f, h * 0.35f);
        canvas.drawPath(path, paint);
    }
}
