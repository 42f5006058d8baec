package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text (a gender icon after a name, an icon in an empty-list hint), drawn
 * centred on the line's text rather than sitting on its baseline.
 */
public class BitmapImageSpan extends ImageSpan {

    public BitmapImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public BitmapImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        android.graphics.Rect bounds = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt text_fm = paint.getFontMetricsInt();
            int textHeight = text_fm.descent - text_fm.ascent;
            int imageHeight = bounds.height();
            int offset = (imageHeight - textHeight) / 2;
            fm.ascent = text_fm.ascent - Math.max(0, offset);
            fm.descent = text_fm.descent + Math.max(0, offset);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int textCentre = y + (fm.descent + fm.ascent) / 2;
        int transY = textCentre - drawable.getBounds().height() / 2 - drawable.getBounds().top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
