/*
 * ImageView that, after drawing normally, erases a strip clipHeight pixels tall along its bottom
 * edge with a rounded shape; a height of 0 erases nothing.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BottomClipImageView extends ImageView {

    private Paint paint = new Paint();
    private int clipHeight = 0;

    public BottomClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BottomClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
    }

    public void setHeight(int height) {
        clipHeight = height;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // CLEAR erases to transparency within an offscreen layer, so the view gets a hardware
        // layer before the shape is painted.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        paint.setAntiAlias(true);
        // erase a rounded strip along the bottom edge
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The rectangle reaches clipHeight below the view, so only its upper half is drawn, and
        // the rounded top corners leave pixels at the left and right ends. Example: clipHeight 20
        // on a 200px-tall view clears rows 180 to 200.
        RectF rectF = new RectF(
                0,
                canvas.getHeight() - clipHeight,
                canvas.getWidth(),
                canvas.getHeight() + clipHeight);
        canvas.drawRoundRect(rectF, clipHeight, clipHeight, paint);
    }

}
