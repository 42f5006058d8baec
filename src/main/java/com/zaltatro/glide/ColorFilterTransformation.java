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
public class ColorFilterTransformation implements com.bumptech.glide.load.g_2<Bitmap> {

  private com.bumptech.glide.load.b.a.c_2 bitmapPool;

  private int color;

  public ColorFilterTransformation(Context context, int color) {
    this(com.bumptech.glide.g_2.a(context).a(), color);
  }

  public ColorFilterTransformation(com.bumptech.glide.load.b.a.c_2 pool, int color) {
    this.bitmapPool = pool;
    this.color = color;
  }

  @Override
  public com.bumptech.glide.load.b.k<Bitmap> a(com.bumptech.glide.load.b.k<Bitmap> resource, int outWidth, int outHeight) {
    Bitmap source = resource.b();

    int width = source.getWidth();
    int height = source.getHeight();

    // A null config falls back to ARGB_8888, so the pool and createBitmap always receive a valid
    // config.
    Bitmap.Config bitmapConfig = source.getConfig() != null ? source.getConfig()
        : Bitmap.Config.ARGB_8888;
    Bitmap result = bitmapPool.a(width, height, bitmapConfig);

    // The pool may return null; in that case a new bitmap of the same size and config is created.
    if (result == null) {
      result = Bitmap.createBitmap(width, height, bitmapConfig);
    }

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setAntiAlias(true);

    // 设置蒙层颜色
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    // SRC_ATOP tints only where the source has alpha, so transparent pixels stay transparent.
    canvas.drawBitmap(source, 0, 0, paint);

    return com.bumptech.glide.load.resource.bitmap.c_2.a(result, bitmapPool);
  }

  @Override
  public String a()
  {
    // The key includes the color, so each color is cached separately.
    return  "ColorFilterTransformation" + "(color=" + color + ")";
  }
}
