package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws the image with rounded corners: radiusX across and radiusY down each corner.
 */
public class CornerTransformation extends BitmapTransformation {
    private final int radiusX;
    private final int radiusY;

    public CornerTransformation(Context context, int radiusX, int radiusY) {
        super(context);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radiusX, radiusY, paint);
        return result;
    }

    @Override
    public String getId() {
        return "com.zaltatro.glide.CornerTransformation:" + radiusX + ":" + radiusY;
    }
}
