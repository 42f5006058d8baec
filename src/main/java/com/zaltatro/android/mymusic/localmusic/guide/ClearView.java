/*
 * Draws a single shape with a paint in PorterDuff CLEAR mode, so the shape wipes what lies beneath
 * it to transparent instead of filling it. The shape code and corner radius come from styled
 * attributes when the view is built. The rectangle is resized in onSizeChanged before onDraw uses
 * it.
 */
package com.zaltatro.android.mymusic.localmusic.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.ResourceIds;

/**
 * 提供清除图层功能
 */
public class ClearView extends View {

    /**
     * 默认圆形
     */
    private int shape = 1;
    private Paint paint;
    private RectF rect;
    /**
     * 圆角大小
     */
    private float radius;

    public ClearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ClearView,
                defStyleAttr,
                0);
        // Index 0 of the styleable array picks the shape. If that attribute is absent the default
        // here is 0, the rounded rectangle, which replaces the field's initial value of 1.
        shape = typedArray.getInt(0, 0);
        radius = typedArray.getDimension(1, 0f);
        typedArray.recycle();

        initPaint();
    }

    public ClearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect covers the whole view. Shapes 0 and 2 draw into it, so it has to follow the
        // current size.
        rect.set(0, 0, getWidth(), getHeight());
    }

    /**
     * The new value is only read on the next onDraw pass. Any value other than 0, 1 or 2 draws
     * nothing.
     */
    public void setShape(int shape) {
        this.shape = shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (shape) {
            case 0: // 矩形
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
            case 1: // 圆形
                // Half the shorter side is used as the circle's radius: a 200x100 view gets a
                // circle of radius 50 centred at (100, 50).
                int padding = Math.min(getWidth(), getHeight()) / 2;
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, padding, paint);
                break;
            case 2: // 椭圆
                canvas.drawOval(rect, paint);
                break;
            default:
                break;
        }
    }
}
