/*
 * Blurs with the parent's settings, but first center-crops the image to the requested output size
 * into a bitmap taken from Glide's pool when one is free. The blur then works on an output-sized
 * image instead of the full source.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class ReusableBlurTransformation extends BlurTransformation
{

  public ReusableBlurTransformation(Context context, int blurRadius, int blurPasses)
  {
    super(context, blurRadius, blurPasses);
  }

  @Override
  protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
  {
    Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
    // The pool may return null, and centerCrop then allocates its own bitmap.
    Bitmap destBitmap = pool.get(outWidth, outHeight, config);
    Bitmap resultBitmap = TransformationUtils.centerCrop(destBitmap, toTransform, outWidth, outHeight);
    // If centerCrop did not use the pooled bitmap, it goes back to the pool; it is recycled only
    // when the pool refuses it.
    if (destBitmap != null && destBitmap != resultBitmap && !pool.put(destBitmap)) {
      destBitmap.recycle();
    }

    Bitmap result = super.transform(pool, resultBitmap, outWidth, outHeight);
    return result;
  }

}
