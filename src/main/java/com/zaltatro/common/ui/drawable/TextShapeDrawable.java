package com.zaltatro.common.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A small label drawn in code: a rounded rectangle, filled or outlined, with one line of text in
 * it. Subclasses set the size in {@link #width} and {@link #height}; the text sits on the left or,
 * with {@link #setCenterText(boolean)}, in the middle.
 */
public class TextShapeDrawable extends Drawable {

    protected int width;
    protected int height;

    private final Paint shapePaint = new Paint();
    private final Paint textPaint = new Paint();
    private final RectF shapeRect = new RectF();
    private String text;
    private int cornerRadius;
    private int strokeWidth;
    private boolean centerText;

    public TextShapeDrawable() {
        shapePaint.setStyle(Paint.Style.FILL);
    }

    public void setAntiAlias(boolean antiAlias) {
        shapePaint.setAntiAlias(antiAlias);
        textPaint.setAntiAlias(antiAlias);
        invalidateSelf();
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidateSelf();
    }

    /** The colour of the shape: its outline with the stroke style, its inside with the fill style. */
    public void setStrokeColor(int color) {
        shapePaint.setColor(color);
        invalidateSelf();
    }

    public void setStyle(Paint.Style style) {
        shapePaint.setStyle(style);
        invalidateSelf();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        shapePaint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    public void setCenterText(boolean centerText) {
        this.centerText = centerText;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The outline is drawn half a stroke inside the bounds, so it is not clipped.
        float inset = shapePaint.getStyle() == Paint.Style.FILL ? 0f : strokeWidth / 2f;
        shapeRect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        canvas.drawRoundRect(shapeRect, cornerRadius, cornerRadius, shapePaint);
        if (text == null || text.length() == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        float textWidth = textPaint.measureText(text);
        float x = centerText ? bounds.exactCenterX() - textWidth / 2f : bounds.left + strokeWidth + cornerRadius / 2f;
        canvas.drawText(text, x, baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width > 0 ? width : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return height > 0 ? height : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
