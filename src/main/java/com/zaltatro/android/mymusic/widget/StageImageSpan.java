package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A badge picture in a line of text: drawn at the given height (its width in proportion), centred
 * on the text, with a margin before it.
 */
public class StageImageSpan extends ImageSpan {
    private final int margin;

    public StageImageSpan(Context context, int resourceId, int margin, int height) {
        super(scaled(context.getResources().getDrawable(resourceId), height));
        this.margin = margin;
    }

    private static Drawable scaled(Drawable d, int height) {
        int intrinsicHeight = d.getIntrinsicHeight();
        int width = intrinsicHeight > 0 ? d.getIntrinsicWidth() * height / intrinsicHeight : height;
        d.setBounds(0, 0, width, height);
        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            fm.ascent = textMetrics.ascent;
            fm.descent = textMetrics.descent;
            fm.top = textMetrics.top;
            fm.bottom = textMetrics.bottom;
        }
        return getDrawable().getBounds().right + margin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x + margin, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
