package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the shortcut views of a CellLayout and places each at its cell. While a drag runs it can
 * draw the cell outlines as dotted lines.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {

    /** A child's cell and span. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    private int cellWidth;
    private int cellHeight;
    private int countX = 1;
    private int countY = 1;
    private boolean showDottedLine;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        linePaint.setColor(0x66888888);
        linePaint.setPathEffect(new DashPathEffect(new float[]{8f, 8f}, 0f));
    }

    void setCellDimensions(int cellWidth, int cellHeight, int countX, int countY) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.countX = countX;
        this.countY = countY;
        requestLayout();
    }

    /** Shows or hides the dotted outline of every cell. */
    public void setShowDottedLine(boolean show) {
        if (showDottedLine != show) {
            showDottedLine = show;
            invalidate();
        }
    }

    /** The child at the cell, or null. */
    public View getChildAt(int cellX, int cellY) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.cellX <= cellX && cellX < lp.cellX + lp.spanX && lp.cellY <= cellY && cellY < lp.cellY + lp.spanY) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * lp.spanY, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(cellWidth * countX, cellHeight * countY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = lp.cellX * cellWidth;
            int top = lp.cellY * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showDottedLine || cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                canvas.drawRect(x * cellWidth + 4, y * cellHeight + 4, (x + 1) * cellWidth - 4,
                        (y + 1) * cellHeight - 4, linePaint);
            }
        }
    }
}
