package com.zaltatro.android.app.navigation.community.cards.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * A small label drawn in front of a line of text (the "问" and "答" marks of a question card): the
 * word in white on a rounded block of the label's colour, sized to the word.
 */
public class TagLabel extends Drawable {
    private final String text;
    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding = DisplayUtils.dip2px(3.0f);
    private final float radius = DisplayUtils.dip2px(2.0f);

    public TagLabel(String text, int color) {
        this.text = text == null ? "" : text;
        blockPaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dip2px(11.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        int width = (int) Math.ceil(textPaint.measureText(this.text)) + 2 * padding;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + padding;
        setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRoundRect(new RectF(bounds), radius, radius, blockPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        blockPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        blockPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
