package com.zaltatro.android.app.lyrics_video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * A border drawn round the video being exported or uploaded that fills as the work goes on: it
 * starts at the top middle and runs clockwise, the whole border at 100. reset empties it;
 * complete fills it.
 */
public class ProgressBorderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path border = new Path();
    private final Path segment = new Path();
    private final PathMeasure measure = new PathMeasure();
    private final RectF rect = new RectF();
    private float strokeWidth;
    private float radius;
    private int progress;

    public ProgressBorderView(Context context) {
        this(context, null);
    }

    public ProgressBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = DisplayUtils.dp2px(3.f);
        radius = DisplayUtils.dp2px(6.f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The filled share of the border, 0 to 100. */
    public void setProgress(int progress) {
        int p = Math.max(0, Math.min(100, progress));
        if (p != this.progress) {
            this.progress = p;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void reset() {
        setProgress(0);
    }

    public void complete() {
        setProgress(100);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = strokeWidth / 2f;
        rect.set(half, half, w - half, h - half);
        border.rewind();
        // From the top middle, clockwise, so the fill grows from the same point every time.
        border.moveTo(rect.centerX(), rect.top);
        border.lineTo(rect.right - radius, rect.top);
        border.quadTo(rect.right, rect.top, rect.right, rect.top + radius);
        border.lineTo(rect.right, rect.bottom - radius);
        border.quadTo(rect.right, rect.bottom, rect.right - radius, rect.bottom);
        border.lineTo(rect.left + radius, rect.bottom);
        border.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - radius);
        border.lineTo(rect.left, rect.top + radius);
        border.quadTo(rect.left, rect.top, rect.left + radius, rect.top);
        border.lineTo(rect.centerX(), rect.top);
        measure.setPath(border, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0 || rect.isEmpty()) {
            return;
        }
        float length = measure.getLength();
        segment.rewind();
        measure.getSegment(0f, length * progress / 100f, segment, true);
        canvas.drawPath(segment, paint);
    }
}
