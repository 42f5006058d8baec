package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Crops the image to a circle and rings it with a border of the given colour and width (white and one dp
 * when only a context is given).
 */
public class ColorBorderTransformation extends CircleTransformation {
    private final int borderColor;
    private final int borderWidth;

    public ColorBorderTransformation(Context context) {
        this(context, Color.WHITE, Math.round(context.getResources().getDisplayMetrics().density));
    }

    public ColorBorderTransformation(Context context, int borderColor, int borderWidth) {
        super(context);
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = circleCrop(pool, toTransform);
        if (result == null || borderWidth <= 0) {
            return result;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        float center = result.getWidth() / 2f;
        new Canvas(result).drawCircle(center, center, center - borderWidth / 2f, paint);
        return result;
    }

    @Override
    public String getId() {
        return "com.zaltatro.glide.ColorBorderTransformation:" + borderColor + ":" + borderWidth;
    }
}
