package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Darkens a cover picture where text sits on it: a band at the top and/or at the bottom, each a
 * given share of the picture's height, shaded from a colour at the picture's edge to a second
 * colour (0 for clear) at the band's inner side.
 */
public class ImageOverlayTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private float topFraction;
    private int topColor;
    private int topEndColor;
    private float bottomFraction;
    private int bottomColor;
    private int bottomEndColor;

    public ImageOverlayTransform(Context context) {
        super(context);
    }

    /** The band at the top: its share of the height, its colour at the edge and at its end. */
    public ImageOverlayTransform setTopOverlay(float fraction, int color, int endColor) {
        this.topFraction = fraction;
        this.topColor = color;
        this.topEndColor = endColor;
        return this;
    }

    /** The band at the bottom: its share of the height, its colour at the edge and at its end. */
    public ImageOverlayTransform setBottomOverlay(float fraction, int color, int endColor) {
        this.bottomFraction = fraction;
        this.bottomColor = color;
        this.bottomEndColor = endColor;
        return this;
    }

    /** The single band under a cover's title, at the bottom. */
    public ImageOverlayTransform setOverlay(float fraction, int color, int endColor) {
        return setBottomOverlay(fraction, color, endColor);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = toTransform.isMutable() ? toTransform
                : toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int width = result.getWidth();
        int height = result.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (topFraction > 0) {
            float end = height * Math.min(1f, topFraction);
            paint.setShader(new LinearGradient(0, 0, 0, end, topColor, topEndColor, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, end, paint);
        }
        if (bottomFraction > 0) {
            float start = height * (1f - Math.min(1f, bottomFraction));
            paint.setShader(new LinearGradient(0, height, 0, start, bottomColor, bottomEndColor, Shader.TileMode.CLAMP));
            canvas.drawRect(0, start, width, height, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return "com.zaltatro.glide.ImageOverlayTransform" + topFraction + "," + topColor + "," + topEndColor
                + "," + bottomFraction + "," + bottomColor + "," + bottomEndColor;
    }
}
