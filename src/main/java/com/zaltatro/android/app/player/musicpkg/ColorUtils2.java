/*
 * Static ARGB color helpers that composite one color over another and scale a color's existing
 * alpha, working on channels normalized to the 0..1 range.
 */
package com.zaltatro.android.app.player.musicpkg;

import android.graphics.Color;

import com.zaltatro.common.skinpro.utils.SkinColorUtils;

public class ColorUtils2 {

    // 按 alpha 通道把 c1 叠加到 c2 之上
    public static int blendColors(int c1, int c2) {
        // Arguments to blendChannel are ordered with c2's values first and c1's second, which is
        // what puts c1 on top.
        final float a1 = Color.alpha(c1) / 255f;
        final float a2 = Color.alpha(c2) / 255f;

        // Standard over-compositing alpha: two half-opaque colors give 0.5 + 0.5 - 0.25 = 0.75.
        final float aBlend = a2 + a1 - a2 * a1;

        final float rBlend = blendChannel(a2, a1, Color.red(c2) / 255f, Color.red(c1) / 255f);
        final float gBlend = blendChannel(a2, a1, Color.green(c2) / 255f, Color.green(c1) / 255f);
        final float bBlend = blendChannel(a2, a1, Color.blue(c2) / 255f, Color.blue(c1) / 255f);

        return argbToInt(aBlend, rBlend, gBlend, bBlend);
    }


    /**
     * Multiplies the requested alpha by the color's own alpha fraction, so opaque white with 0.8
     * stays 0.8, while a color whose alpha is 128 asked for 0.5 ends near 0.25.
     */
    public static int withAlphaScale(int color, float alpha) {
        int originAlpha = Color.alpha(color);
        if (originAlpha > 255) {
            originAlpha = 255;
        }
        float originAlphaFloat = ((float) originAlpha) / 255;

        alpha *= originAlphaFloat;

        return SkinColorUtils.applyAlpha(color, alpha);
    }

    private static float blendChannel(
            float a1, float a2, float c1, float c2) {
        // Weights the lower channel by its alpha and by the part the upper color leaves uncovered,
        // then divides by the combined alpha to undo the premultiply; if both alphas are 0 this is
        // 0/0, which is NaN, and NaN cast to int becomes 0.
        return (a1 * c1 * (1 - a2) + a2 * c2) / (a1 + a2 - a1 * a2);
    }

    private static int argbToInt(
            float aBlend, float rBlend, float gBlend, float bBlend) {
        // Adding 0.5 before truncation rounds to the nearest integer, for example 0.75 * 255 =
        // 191.25, which becomes 191; casts bind tighter than shifts, and shifts bind tighter than
        // the ors.
        return (int) (0.5f + 255f * aBlend) << 24
                | (int) (0.5f + 255f * rBlend) << 16
                | (int) (0.5f + 255f * gBlend) << 8
                | (int) (0.5f + 255f * bBlend);
    }

}
