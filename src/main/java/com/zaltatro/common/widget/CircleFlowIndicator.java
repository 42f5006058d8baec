package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of dots under a pager: one dot a page, the current page's dot marked. A dot is drawn
 * from the bitmap given for it, or else as a circle, filled (type 1) or outlined (type 0).
 */
public class CircleFlowIndicator extends View {
    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap commonBitmap;
    private Bitmap currentBitmap;
    private int count;
    private int current;
    private int padding;
    private float radius;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        padding = Math.round(6 * density);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(0x80FFFFFF);
        inactivePaint.setStrokeWidth(density);
        setActiveType(STYLE_FILL);
        setInactiveType(STYLE_FILL);
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (current >= this.count) {
            current = 0;
        }
        requestLayout();
        invalidate();
    }

    /** The page whose dot is marked. */
    public void setIndicatorOffset(int position) {
        current = position;
        invalidate();
    }

    /** The gap between two dots, in pixels. */
    public void setIndicatorPadding(int padding) {
        this.padding = padding;
        requestLayout();
        invalidate();
    }

    public void setCircleFlowIndicatorCommonBitmap(Bitmap bitmap) {
        commonBitmap = bitmap;
        requestLayout();
        invalidate();
    }

    public void setCircleFlowIndicatorCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        requestLayout();
        invalidate();
    }

    public void setActiveType(int type) {
        activePaint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        invalidate();
    }

    public void setInactiveType(int type) {
        inactivePaint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        invalidate();
    }

    private int dotWidth() {
        int width = Math.round(radius * 2);
        if (commonBitmap != null) {
            width = Math.max(width, commonBitmap.getWidth());
        }
        if (currentBitmap != null) {
            width = Math.max(width, currentBitmap.getWidth());
        }
        return width;
    }

    private int dotHeight() {
        int height = Math.round(radius * 2);
        if (commonBitmap != null) {
            height = Math.max(height, commonBitmap.getHeight());
        }
        if (currentBitmap != null) {
            height = Math.max(height, currentBitmap.getHeight());
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count == 0 ? 0 : count * dotWidth() + (count - 1) * padding;
        int height = dotHeight();
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        int dotWidth = dotWidth();
        int dotHeight = dotHeight();
        int total = count * dotWidth + (count - 1) * padding;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotHeight) / 2f;
        for (int i = 0; i < count; i++) {
            boolean active = i == current;
            Bitmap bitmap = active ? currentBitmap : commonBitmap;
            float x = left + i * (dotWidth + padding);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x + (dotWidth - bitmap.getWidth()) / 2f,
                        top + (dotHeight - bitmap.getHeight()) / 2f, bitmapPaint);
            } else {
                canvas.drawCircle(x + dotWidth / 2f, top + dotHeight / 2f, radius, active ? activePaint : inactivePaint);
            }
        }
    }
}
