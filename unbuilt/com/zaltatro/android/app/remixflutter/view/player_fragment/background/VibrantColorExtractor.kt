/*
 * Returns the RGB of a bitmap's vibrant swatch, falling back to the dark vibrant, light vibrant
 * and then muted swatches, in that order.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

import android.graphics.Bitmap
import android.support.v7.graphics.Palette

/**
 * 使用 Palette API 从 Bitmap 中提取鲜艳色，取不到时依次退回其他色板
 */
internal object VibrantColorExtractor : rx.functions.Func1<Bitmap, Int> {

    override fun call(bitmap: Bitmap): Int {
        // Palette.generate runs synchronously on the calling thread.
        val palette = Palette.generate(bitmap)
        val swatch = palette.vibrantSwatch ?: Palette.generate(bitmap).darkVibrantSwatch
        ?: Palette.generate(bitmap).lightVibrantSwatch
        ?: Palette.generate(bitmap).mutedSwatch
        return swatch!!.rgb
    }
}
