/*
 * Runnable that applies a color to a PaletteColorAnimator only when it differs from the color the
 * animator already stores.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

/**
 * 将颜色检查与分发封装到 runnable 中，在主线程执行
 */
internal class ColorUpdateRunnable(
    val color: Int,
    private val owner: PaletteColorAnimator,
    private val boxedColor: Int
) : Runnable {

    override fun run() {
        // The check uses color, but boxedColor is what gets stored and dispatched; postColorUpdate
        // passes the same value for both.
        if (color != owner.getColor()) {
            owner.setColor(boxedColor)
            owner.dispatchColor(boxedColor)
        }
    }
}
