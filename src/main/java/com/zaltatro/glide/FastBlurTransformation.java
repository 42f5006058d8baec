/*
 * A Glide transformation like the context-based blur: it downscales each image and blurs it with
 * an alpha overlay through the fast blur routine, which needs no Context.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.common.utils.BitmapBlurUtil;

public class FastBlurTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation
{

    // 模糊半径
    private int blurRadius = 0;

    // 模糊程度(模糊多次)
    private int blurPasses = 0;

    private boolean enabled = true;

    public FastBlurTransformation(Context context, int blurRadius, int blurPasses)
    {
        super(context);
        this.blurRadius = blurRadius;
        this.blurPasses = blurPasses;
        this.enabled = true;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return blurBitmap(pool, toTransform);
    }

    private Bitmap blurBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source)
    {
        if(source == null)
            return null;

        // Example: a 900x450 source gives min(150, 100) = 100 wide and 100*450/900 = 50 high. A
        // 240x480 source gives 40x80.
        int scaledWidth = Math.min(source.getWidth() / 6, 100);
        int scaledHeight = scaledWidth * source.getHeight() / source.getWidth();
        return BitmapBlurUtil.blurWithAlphaOverlayFast(source, scaledWidth, scaledHeight, this.blurRadius, this.blurPasses);
    }

    @Override
    public String getId()
    {
        // The key is the class name together with radius and passes.
        return  getClass().getName() + "(radius=" + blurRadius + ",passes=" + blurPasses + ")";
    }

}
