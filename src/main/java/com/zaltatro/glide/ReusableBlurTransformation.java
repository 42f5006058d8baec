package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.r;

public class ReusableBlurTransformation extends BlurTransformation
{

  public ReusableBlurTransformation(Context context, int blurRadius, int blurPasses)
  {
    super(context, blurRadius, blurPasses);
  }

  @Override
  protected Bitmap a(com.bumptech.glide.load.b.a.c_2 pool, Bitmap toTransform, int outWidth, int outHeight)
  {
    Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
    // Fits the source into a pooled bitmap of the output size first. If the result is not that
    // pooled bitmap, it goes back to the pool, or is recycled when the pool refuses it.
    Bitmap destBitmap = pool.a(outWidth, outHeight, config);
    Bitmap resultBitmap = r.a(destBitmap, toTransform, outWidth, outHeight);
    if (destBitmap != null && destBitmap != resultBitmap && !pool.a(destBitmap)) {
      destBitmap.recycle();
    }

    Bitmap result = super.a(pool, resultBitmap, outWidth, outHeight);
    return result;
  }

}
