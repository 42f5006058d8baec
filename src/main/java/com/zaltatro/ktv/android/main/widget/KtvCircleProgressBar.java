/*
 * Ring-shaped progress indicator: a full background circle with the progress arc drawn on top,
 * both stroked at the same width, which is read from XML attributes. setProgress stores the value
 * and invalidates, and onDraw recomputes the arc bounds from the measured size on every frame.
 */
package com.zaltatro.ktv.android.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;

public class KtvCircleProgressBar extends View {


    private Paint bgPaint, progressPaint;
    private RectF rect;
    private int strokeWidth;
    /**
     * Progress is read against this as 0 to 100; values above 100 give a sweep of 360 degrees or
     * more, which draws a full ring.
     */
    private static float maxProgress = 100;
    private int progress;

    public KtvCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(attrs);
    }

    /**
     * 设定进度
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        // invalidate only schedules onDraw and must be called on the UI thread.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }


    private void initPaints(AttributeSet attrs) {
        TypedArray t = getResources().obtainAttributes(attrs, R.styleable.StrokeCircleProgress);
        // The stroke_circle_radius attribute sets the stroke width of both rings, defaulting to 4
        // dp.
        strokeWidth = t.getDimensionPixelSize(R.styleable.StrokeCircleProgress_stroke_circle_radius,DisplayUtils.dip2px(getContext(),4));
        int stroke_progress_color = t.getColor(R.styleable.StrokeCircleProgress_stroke_progress_color,getContext().getResources().getColor(R.color.fx_c_ff3366));
        int stroke_bg_color = t.getColor(R.styleable.StrokeCircleProgress_stroke_bg_color,getContext().getResources().getColor(R.color.fx_c_eeeeee));
        t.recycle();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(stroke_progress_color);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        rect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(stroke_bg_color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view: a 100 px square
        // with an 8 px stroke draws on the rect from 4 to 96.
        rect.set(strokeWidth/2, strokeWidth/2, this.getMeasuredWidth()-strokeWidth/2, this.getMeasuredHeight()-strokeWidth/2);
        canvas.drawArc(rect, -90, 360, false, bgPaint);
        // Starting at -90 puts the arc's start at twelve o'clock; progress 25 gives 360 * 25 /
        // 100f = 90 degrees, a clockwise quarter ring.
        canvas.drawArc(rect, -90, 360 * progress / maxProgress, false, progressPaint);
    }
}
