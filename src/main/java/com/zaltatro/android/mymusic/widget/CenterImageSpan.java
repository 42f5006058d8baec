package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An icon in a line of text, centred on the text's height, with room (padding) on both sides. */
public class CenterImageSpan extends ImageSpan {
    private final int padding;

    public CenterImageSpan(Context context, int resourceId, int padding) {
        super(context, resourceId);
        this.padding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            fm.ascent = textMetrics.ascent;
            fm.descent = textMetrics.descent;
            fm.top = textMetrics.top;
            fm.bottom = textMetrics.bottom;
        }
        return d.getBounds().right + padding * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int textCenter = y + (fm.descent + fm.ascent) / 2;
        int transY = textCenter - d.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x + padding, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
