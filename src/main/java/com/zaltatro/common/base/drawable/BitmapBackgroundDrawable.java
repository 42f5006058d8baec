package com.zaltatro.common.base.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A bitmap (the skin's background) that fills the bounds it is given, cut to their shape from its
 * middle rather than stretched. release drops the bitmap, after which nothing is drawn; a null
 * bitmap draws nothing either.
 */
public class BitmapBackgroundDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private Bitmap bitmap;

    public BitmapBackgroundDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // the largest part of the bitmap with the bounds' proportions, from its middle
        if ((long) bw * bounds.height() > (long) bh * bounds.width()) {
            int w = (int) ((long) bh * bounds.width() / bounds.height());
            src.set((bw - w) / 2, 0, (bw + w) / 2, bh);
        } else {
            int h = (int) ((long) bw * bounds.height() / bounds.width());
            src.set(0, (bh - h) / 2, bw, (bh + h) / 2);
        }
        canvas.drawBitmap(bitmap, src, bounds, paint);
    }

    public void release() {
        bitmap = null;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
