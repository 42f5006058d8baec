/*
 * Cross-fades the player background between two stacked ImageViews, using colors extracted from a
 * bitmap or posted directly. A 300 ms linear ValueAnimator drives blend from 0 to 1, with the
 * primary image at alpha blend and the secondary image at 1 - blend. applyColor paints whichever
 * image is hidden, then runs the animator forward or in reverse toward it. Colors that arrive
 * mid-fade are queued and replayed one at a time from the end and cancel callbacks. bindViews must
 * run first, because the image references stay null until then and every fade step is skipped.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.zaltatro.android.remix.R
import com.zaltatro.common.utils.ThreadUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 颜色动画器，负责颜色提取和淡入淡出动画
 */
class PaletteColorAnimator(private val base: PlayerView) :
    Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300L
        interpolator = LinearInterpolator()
        addUpdateListener(this@PaletteColorAnimator)
        addListener(this@PaletteColorAnimator)
    }
    private var primaryImage: ImageView? = null
    private var secondaryImage: ImageView? = null
    /**
     * Color of the most recently started fade; queued colors do not change it, unlike color, which
     * follows every dispatch.
     */
    private var currentColor: Int? = null
    private var color: Int = 0
    /**
     * Starts at 1, so the primary image shows first and the first color goes to the secondary
     * image through a reverse run.
     */
    private var blend: Float = 1f
    private val pendingColors = mutableListOf<Int>() // 用于动画中积压颜色队列

    internal fun getColor(): Int = color
    internal fun setColor(newColor: Int) { color = newColor }
    internal fun dispatchColor(newColor: Int) { applyColor(newColor) }

    fun bindViews() {
        base.getCoverView()?.let { view ->
            primaryImage = view.findViewById(R.id.lph)
            secondaryImage = view.findViewById(R.id.lpi)
            primaryImage?.visibility = View.VISIBLE
            secondaryImage?.visibility = View.VISIBLE
            // Alphas follow the current blend, so binding views mid-state matches what the
            // animator last set.
            primaryImage?.alpha = blend
            secondaryImage?.alpha = 1 - blend
        }
    }

    fun getCurrentColor(): Int? = currentColor

    fun extractColorAsync(bitmap: Bitmap?) {
        bitmap?.let {
            rx.e_2.a(it)
                .b(Schedulers.io())
                .d(VibrantColorExtractor)
                .a(AndroidSchedulers.mainThread())
                .a(object: rx.functions.Action1<Int?> {
                    override fun call(color: Int?) {
                        val c = getColor()
                        // Equal colors are dropped, so a new bitmap that yields the same swatch
                        // starts no fade.
                        if (color != c) {
                            setColor(color!!)
                            dispatchColor(color)
                        }
                    }
                }, ThrowableLogger)
        }
    }

    fun postColorUpdate(color: Int?) {
        color?.let {
            ThreadUtils.runOnMainThread(ColorUpdateRunnable(it, this@PaletteColorAnimator, it))
        }
    }

    private fun applyColor(newColor: Int) {
        when {
            // blend sits at exactly 0 or 1 only when idle, because the linear animator ends on its
            // endpoints. At 0 the secondary image is showing, so the primary is painted and faded
            // in.
            blend <= 0f -> {
                currentColor = newColor
                primaryImage?.setBackgroundColor(newColor)
                primaryImage?.visibility = View.VISIBLE
                animator.start()
            }
            blend >= 1f -> {
                currentColor = newColor
                secondaryImage?.setBackgroundColor(newColor)
                secondaryImage?.visibility = View.VISIBLE
                animator.reverse()
            }
            else -> {
                // Colors are inserted at the front and taken from the back, so they play in
                // arrival order: if A then B arrive, the queue is [B, A] and A is applied first.
                pendingColors.add(0, newColor) // 将颜色放进队列，动画结束后再处理
            }
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        blend = animation.animatedValue as Float
        primaryImage?.alpha = blend
        secondaryImage?.alpha = 1 - blend
    }

    override fun onAnimationStart(animator: Animator?) {}
    override fun onAnimationRepeat(animator: Animator?) {}
    override fun onAnimationCancel(animator: Animator?) {
        if (pendingColors.isNotEmpty()) {
            val color = pendingColors.last()
            pendingColors.removeAt(pendingColors.lastIndex)
            applyColor(color)
        }
    }
    override fun onAnimationEnd(animator: Animator?) {
        // Applying the oldest queued color here starts the next fade, whose own end pulls the next
        // color, and so on until the queue is empty.
        if (pendingColors.isNotEmpty()) {
            val color = pendingColors.last()
            pendingColors.removeAt(pendingColors.lastIndex)
            applyColor(color)
        }
    }
}
