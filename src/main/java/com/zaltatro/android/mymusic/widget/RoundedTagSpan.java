/*
 * Draws a range of text as a small outlined tag: 10dp text inside a 13dp-high rounded rectangle in
 * the given colour, centred vertically in the line. getSize measures the text and stores the
 * padded width in textWidth, and draw uses that width for the box, so draw depends on getSize
 * having run for the same range. Both methods change the text size, style and colour of the Paint
 * passed in.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.zaltatro.common.utils.DisplayUtils;

public class RoundedTagSpan extends ReplacementSpan{
    private int color;
    private int radius;
    private Context context;
    private int textWidth;

    public RoundedTagSpan(Context context, int color, int radius) {
        super();
        this.context = context;
        this.color = color;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.setTextSize(DisplayUtils.dipToPx(context, 10f));
        // Adds 5.5dp of padding on each side. For example, text 40px wide at density 2 gives 40 +
        // 11 * 2 = 62.
        textWidth = (int) (paint.measureText(text, start, end) + DisplayUtils.dipToPx(context, 5.5f) * 2);
        return textWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setStrokeWidth(DisplayUtils.dipToPx(context, 1f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAntiAlias(true);
        // Centres a 13dp box between top and bottom. For top 0 and bottom 60px at density 2:
        // (0 + 60 - 26) / 2 = 17.
        float top2 = (top + bottom - DisplayUtils.dipToPx(context, 13f)) / 2;
        // The box is inset 2.5dp on each side, and the text starts 3dp past the box's left edge.
        // That is 5.5dp after x in total, which matches the padding from getSize.
        final float left = x + DisplayUtils.dipToPx(context, 2.5f);
        final float right = x + textWidth - DisplayUtils.dipToPx(context, 2.5f);
        canvas.drawRoundRect(new RectF(left, top2, right, top2 + DisplayUtils.dipToPx(context, 13f)),
                radius, radius, paint);
        paint.setTextSize(DisplayUtils.dipToPx(context, 10f));
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(false);
        // The baseline is raised 3.5dp above the line's baseline y so the 10dp text sits inside
        // the box.
        canvas.drawText(text, start, end, left + DisplayUtils.dipToPx(context, 3f), y - DisplayUtils.dipToPx(context, 3.5f), paint);
    }
}
