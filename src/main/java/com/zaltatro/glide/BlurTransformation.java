/*
 * A Glide transformation that blurs a downscaled copy of each image with an alpha overlay, using
 * the radius and pass count given to the constructor.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapBlurUtil;

public class BlurTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

  // 模糊半径
  private int blurRadius = 0;

  // 模糊程度(模糊多次)
  private int blurPasses = 0;

  private boolean enabled = true;

  public BlurTransformation(Context context, int blurRadius, int blurPasses) {
    super(context);
    this.blurRadius = blurRadius;
    this.blurPasses = blurPasses;
    this.enabled = true;
  }

  @Override
  protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return blurBitmap(pool, toTransform);
  }

  /**
   * The width is cut to a sixth, capped at 100, and the height keeps the aspect ratio. For
   * example, 1200x800 gives 100x66 and 300x600 gives 50x100. Sources narrower than 6 pixels get a
   * width of 0.
   */
  private Bitmap blurBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
    if (source == null)
      return null;

    int scaledWidth = Math.min(source.getWidth() / 6, 100);
    int scaledHeight = scaledWidth * source.getHeight() / source.getWidth();
    return BitmapBlurUtil.blurWithAlphaOverlay(KGCommonApplication.getContext(), source, scaledWidth,
        scaledHeight, this.blurRadius, this.blurPasses);
  }

  @Override
  public String getId()
  {
    // The key combines the class name with the radius and passes.
    return  getClass().getName() + "(radius=" + blurRadius + ", passes=" + blurPasses + ")";
  }
}
