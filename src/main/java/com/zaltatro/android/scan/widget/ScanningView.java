package com.zaltatro.android.scan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The scanning animation of the scan pages: a ring that turns while local music is scanned. The
 * scan pages share one, made by init for the page that opens first and dropped by release.
 */
public class ScanningView extends View {
    private static ScanningView shared;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public ScanningView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xff2ca2f9);
    }

    public static void init(Activity activity) {
        if (shared == null && activity != null) {
            shared = new ScanningView(activity);
        }
    }

    public static ScanningView getShared() {
        return shared;
    }

    public static void release() {
        shared = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, angle, 270, false, paint);
        angle = (angle + 6) % 360;
        postInvalidateOnAnimation();
    }
}
