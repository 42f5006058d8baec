package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps (covers behind players and headers) with a box blur run three times, which comes
 * close to a Gaussian blur of the radius.
 */
public class BlurUtils {

    private static final int MAX_RADIUS = 25;

    /** A blurred copy of the bitmap; the radius is in pixels, from 1 to 25. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return source;
        }
        int r = Math.max(1, Math.min(MAX_RADIUS, radius));
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    public static Bitmap renderScriptBlur(Context context, Bitmap source, int radius) {
        return blur(context, source, radius);
    }

    public static Bitmap fastBlur(Context context, Bitmap source, int radius) {
        return blur(context, source, radius);
    }

    /** One pass of a box blur along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            int span = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] =
                        ((a / span) << 24) | ((red / span) << 16) | ((green / span) << 8) | (blue / span);
                int out = src[index(line, clamp(i - r, length), width, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
