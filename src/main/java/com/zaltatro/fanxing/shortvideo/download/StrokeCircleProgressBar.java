/*
 * Draws a circular progress ring: a full track circle and, over it, an arc that starts at the top
 * and whose sweep is proportional to progress out of 100. Stroke width and both colors come from
 * the StrokeCircleProgress attributes, with 4dp and two color resources as defaults. setProgress
 * stores the value and invalidates, and onDraw recomputes the bounds from the measured size on
 * every frame.
 */
package com.zaltatro.fanxing.shortvideo.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;

public class StrokeCircleProgressBar extends View {
    private Paint trackPaint;
    private Paint progressPaint;
    private RectF arcBounds; //扇形外接正方形
    private int strokeWidth;

    /**
     * Shared by all instances; the sweep is progress * 360 / 100, so 25 gives 90 degrees and 100
     * gives a full circle, and no clamping happens here.
     */
    private static float maxProgress = 100;
    private int progress;

    public StrokeCircleProgressBar(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    public StrokeCircleProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr){
        super(context, attributeSet, defStyleAttr);
        initAttributes(attributeSet);
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress(){
        return progress;
    }

    /**
     * 初始化画笔、自定义属性
     */
    private void initAttributes(AttributeSet attributeSet){
        // Read once at construction; the array is recycled as soon as the three values have been
        // read.
        TypedArray attributes = getResources().obtainAttributes(attributeSet, R.styleable.StrokeCircleProgress);
        // The attribute named radius is used as the stroke width for both paints.
        strokeWidth = attributes.getDimensionPixelSize(R.styleable.StrokeCircleProgress_stroke_circle_radius, DisplayUtils.dip2px(getContext(), 4.0f));

        int progressColor = attributes.getColor(R.styleable.StrokeCircleProgress_stroke_progress_color, getContext().getResources().getColor(R.color.fx_c_ff3366));
        int trackColor = attributes.getColor(R.styleable.StrokeCircleProgress_stroke_bg_color, getContext().getResources().getColor(R.color.fx_c_eeeeee));
        attributes.recycle();

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        arcBounds = new RectF(0f, 0f, getMeasuredWidth(), getMeasuredHeight());

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected synchronized void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // Insetting by half the stroke keeps the centred stroke inside the view; a 4px stroke in a
        // 40px view gives bounds from 2 to 38.
        arcBounds.set(strokeWidth / 2, strokeWidth / 2, getMeasuredWidth() - strokeWidth / 2, getMeasuredHeight() - strokeWidth / 2);
        // The angle -90 starts at the top, and a positive sweep runs clockwise.
        canvas.drawArc(arcBounds, -90f, 360f, false, trackPaint);
        canvas.drawArc(arcBounds, -90f, progress * 360 / maxProgress, false, progressPaint);
    }
}
