/*
 * A Glide transformation that tints every visible pixel of an image with one color. It draws into
 * a bitmap taken from Glide's pool, or a new one, and keeps the source's transparency.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * 改变图片颜色
 * 
 */
public class ColorFilterTransformation implements com.bumptech.glide.load.Transformation<Bitmap> {

  private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

  private int color;

  public ColorFilterTransformation(Context context, int color) {
    this(com.bumptech.glide.Glide.get(context).getBitmapPool(), color);
  }

  public ColorFilterTransformation(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, int color) {
    this.bitmapPool = pool;
    this.color = color;
  }

  @Override
  public com.bumptech.glide.load.engine.Resource<Bitmap> transform(com.bumptech.glide.load.engine.Resource<Bitmap> resource, int outWidth, int outHeight) {
    Bitmap source = resource.get();

    int width = source.getWidth();
    int height = source.getHeight();

    // Some bitmaps report no config, so ARGB_8888 is used as a fallback to keep the alpha channel.
    Bitmap.Config bitmapConfig = source.getConfig() != null ? source.getConfig()
        : Bitmap.Config.ARGB_8888;
    // Reuses a pooled bitmap of the same size and config when there is one, and creates a new
    // bitmap otherwise.
    Bitmap result = bitmapPool.get(width, height, bitmapConfig);

    if (result == null) {
      result = Bitmap.createBitmap(width, height, bitmapConfig);
    }

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setAntiAlias(true);

    // 设置蒙层颜色
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    canvas.drawBitmap(source, 0, 0, paint);

    // Wrapping with the pool lets Glide return the result bitmap to the pool when it is released.
    return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(result, bitmapPool);
  }

  @Override
  public String getId()
  {
    // The id includes the color, so each tint is cached separately.
    return  "ColorFilterTransformation" + "(color=" + color + ")";
  }
}
