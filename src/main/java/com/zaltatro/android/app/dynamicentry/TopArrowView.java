/*
 * Draws a filled, antialiased triangle pointing up, with its apex at the top center and its base
 * along the bottom edge of the canvas. The fill color comes from index 0 of the view's styleable
 * attributes, and setColor can change it later and trigger a redraw.
 */
package com.zaltatro.android.app.dynamicentry;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.ResourceIds;

/**
 * 正三角
 */
public class TopArrowView  extends View {

    private int color;
    private Paint paint;
    private Path path;
    /**
     * Fallback color used when the layout gives no color attribute.
     */
    private int defaultColor = Integer.MIN_VALUE;

    public TopArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public TopArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    /**
     * 加载布局属性
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TopArrowView);
        color = a.getColor(0, defaultColor);
        a.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        path = new Path();
    }

    /**
     * 设置箭头颜色
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * 绘制正三角
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        path.reset();
        // The path is rebuilt on every draw from the canvas size. A 40 by 20 canvas gives the
        // points (20,0), (0,20) and (40,20). Reusing one Path avoids allocating in onDraw.
        path.moveTo(canvas.getWidth() / 2, 0);
        path.lineTo(0, canvas.getHeight());
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
