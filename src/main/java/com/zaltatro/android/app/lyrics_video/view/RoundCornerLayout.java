package com.zaltatro.android.app.lyrics_video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * A frame whose children are clipped to rounded corners, with an optional border drawn over them:
 * the container of the lyric videos and covers that play in cards. Its attributes are the
 * RoundCornerLayout styleable (radius, border colour, border width, borderless); without them the
 * corners are 16 dp and no border is drawn.
 */
public class RoundCornerLayout extends FrameLayout {
    private final RectF bounds = new RectF();
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float borderWidth;
    private boolean borderless = true;
    private int borderColor = Color.BLACK;

    public RoundCornerLayout(Context context) {
        this(context, null);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = DisplayUtils.dp2px(16.f);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
            radius = a.getDimension(0, radius);
            borderColor = a.getColor(1, Color.BLACK);
            borderWidth = a.getDimension(2, 0f);
            borderless = a.getBoolean(3, borderWidth <= 0f);
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        // The children are drawn by dispatchDraw, which a frame without a background skips otherwise.
        setWillNotDraw(false);
        applyOutline();
    }

    private void applyOutline() {
        if (Build.VERSION.SDK_INT >= 21) {
            setOutlineProvider(new RoundRectOutlineProvider(radius));
            setClipToOutline(true);
        }
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        applyOutline();
        updatePath();
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderless(boolean borderless) {
        this.borderless = borderless;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        updatePath();
    }

    private void updatePath() {
        clipPath.rewind();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saved = canvas.save();
        if (!bounds.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
        if (!borderless && borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Inset by half the stroke so the whole border stays inside the corners.
            float half = borderWidth / 2f;
            RectF inner = new RectF(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
            float r = Math.max(0f, radius - half);
            canvas.drawRoundRect(inner, r, r, borderPaint);
        }
    }
}
