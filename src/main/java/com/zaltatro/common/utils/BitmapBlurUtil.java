package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zaltatro.common.base.BlurUtils;

/**
 * Blurs covers for backgrounds. The picture is scaled down first, which makes the blur both
 * cheaper and wider, then blurred with {@link BlurUtils}.
 */
public final class BitmapBlurUtil {

    private BitmapBlurUtil() {
    }

    /** The bitmap scaled down by scale (1 keeps its size), then blurred with the radius. */
    public static Bitmap blur(Context context, Bitmap source, int radius, int scale) {
        if (source == null || source.isRecycled()) {
            return source;
        }
        int s = Math.max(1, scale);
        return blur(context, source, Math.max(1, source.getWidth() / s), Math.max(1, source.getHeight() / s), radius, 1);
    }

    public static Bitmap blurDownscaled(Context context, Bitmap source, int radius, int scale) {
        return blur(context, source, radius, scale);
    }

    /** The bitmap scaled to width x height, then blurred passes times with the radius. */
    public static Bitmap blurWithAlphaOverlay(Context context, Bitmap source, int width, int height, int radius, int passes) {
        return blur(context, source, width, height, radius, passes);
    }

    public static Bitmap blurWithAlphaOverlayFast(Bitmap source, int width, int height, int radius, int passes) {
        return blur(null, source, width, height, radius, passes);
    }

    /** The bitmap scaled to width x height, blurred with the radius, and covered with the (ARGB) colour. */
    public static Bitmap blurWithColorOverlay(Context context, Bitmap source, int width, int height, int radius, int color) {
        Bitmap blurred = blur(context, source, width, height, radius, 1);
        if (blurred == null || blurred.isRecycled()) {
            return blurred;
        }
        Bitmap result = blurred.isMutable() ? blurred : blurred.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(color);
        return result;
    }

    private static Bitmap blur(Context context, Bitmap source, int width, int height, int radius, int passes) {
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        for (int i = 0; i < Math.max(1, passes); i++) {
            result = BlurUtils.blur(context, result, radius);
        }
        return result;
    }
}
