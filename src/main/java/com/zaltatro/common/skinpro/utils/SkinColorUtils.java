package com.zaltatro.common.skinpro.utils;

import android.graphics.Color;

/**
 * Colour arithmetic on skin colours. The alpha helpers are one operation under the several names
 * that callers use: they keep the colour's RGB and give it {@code alpha} (0..1) as its opacity.
 */
public final class SkinColorUtils {

    private SkinColorUtils() {
    }

    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (color & 0x00ffffff) | (a << 24);
    }

    public static int applyAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int getAlphaColor(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int getColorWithAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int adjustAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int alphaColor(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int adjustColor(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int blendAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int applyAlphaBlend(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    /** Multiplies the red, green and blue parts by {@code factor} (below 1 darkens), keeping alpha. */
    public static int scaleColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /** The colour as {@code #AARRGGBB}. */
    public static String colorToString(int color) {
        return String.format("#%08X", color);
    }

    public static String toHex(int color) {
        return colorToString(color);
    }

    public static String getColor(int color) {
        return colorToString(color);
    }
}
