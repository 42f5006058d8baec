package com.zaltatro.common.widget.blur.delegate;

import android.graphics.Bitmap;

import com.zaltatro.common.base.BlurUtils;

/**
 * The blur that BlurDelegate uses without RenderScript: the app's box blur.
 */
public class FastBlurUtils {
    /** A blurred copy of the bitmap, the radius in pixels. */
    public static Bitmap blur(Bitmap source, int radius) {
        return BlurUtils.blur(null, source, radius);
    }
}
