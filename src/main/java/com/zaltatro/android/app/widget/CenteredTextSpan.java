/*
 * Draws a text range at its own size and colour in place of the line's text, centred vertically in
 * the line box rather than on the shared baseline. getSize and draw each build a copy of the
 * line's paint with the span's text size, so width and drawing use the same metrics.
 */
package com.zaltatro.android.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class CenteredTextSpan extends ReplacementSpan {
    private float textSize;
    private int textColor;

    public CenteredTextSpan(float textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fontMetricsInt) {
        CharSequence charSequence = text.subSequence(start, end);
        Paint textPaint = createTextPaint(paint);
        return (int) textPaint.measureText(charSequence.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        CharSequence charSequence = text.subSequence(start, end);
        Paint textPaint = createTextPaint(paint);
        textPaint.setColor(textColor);
        
        // 计算高度中心偏移
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Moves the baseline by the gap between the text's centre, y + (ascent + descent) / 2, and
        // the line's centre, (top + bottom) / 2. Example: top 0, bottom 100, y 80, ascent -30,
        // descent 10 gives 80 - (70 - 50) = 60, and at baseline 60 the text's centre is 50.
        int centerY = y - ((fmi.descent + y + y + fmi.ascent) / 2 - (bottom + top) / 2);
        
        canvas.drawText(charSequence.toString(), x, centerY, textPaint);
    }
    
    private TextPaint createTextPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(textSize);
        return textPaint;
    }
}
