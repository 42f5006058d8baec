/*
 * Glide transformation that redraws a bitmap into an ARGB_8888 bitmap of the same size with
 * corners rounded by radius. It paints a clamped BitmapShader through an anti-aliased round
 * rectangle. transform delegates to roundBitmap and does not use the requested output size, so the
 * result keeps the source dimensions.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.zaltatro.glide.CircleTransformation;

public class RoundedCornersTransformation extends CircleTransformation {

  /**
   * Per instance, set by the two-argument constructor. The one-argument constructor leaves it
   * at 0, which draws square corners.
   */
  private int radius;

  public RoundedCornersTransformation(Context context) {
    super(context);
  }

  public RoundedCornersTransformation(Context context, int radius) {
    this(context);
    this.radius = radius;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return roundBitmap(pool, toTransform);
  }

  private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }

    // Reuses a pooled bitmap of matching size and config when the pool has one, and otherwise
    // allocates a new one.
    Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    if (result == null) {
      result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
          Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
    paint.setAntiAlias(true);

    RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
    // Because rectF matches the source size, the shader maps source pixels one to one; a radius of
    // 0 gives a plain rectangular copy.
    canvas.drawRoundRect(rectF, radius, radius, paint);
    return result;
  }
}
