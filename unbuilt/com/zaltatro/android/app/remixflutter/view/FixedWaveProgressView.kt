/*
 * Draws a seek bar as a mirrored waveform of bars, colouring bars left of the current progress
 * with the played paints and the rest with the unplayed paints. Wave samples reach setWaveData
 * directly, through bindSong, or from a player event listener, and are scaled so the largest
 * sample becomes 1. makeRectList turns those samples into bar rectangles only once onGlobalLayout
 * has recorded a non-zero width and height, and rebuilds them when the size or the data changes.
 * After each build, a 0-to-1 animator grows the bars from their baseline over 500 ms, and onDraw
 * reads animationFraction on every frame. Touch tracking locks setProgress, so outside progress
 * updates cannot move the thumb while the user drags.
 */
package com.zaltatro.android.app.remixflutter.view

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.SeekBar
import com.zaltatro.android.app.remixflutter.bridge2.dpToPx
import com.zaltatro.android.app.remixflutter.datacenter.statistics.ApmReporter
import com.zaltatro.android.remix.R
import com.zaltatro.android.remix.ResourceIds
import com.zaltatro.common.player.base.PlayerEventAdapter
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.DisplayUtil
import com.zaltatro.common.utils.ThreadUtils
import com.zaltatro.framework.service.util.PlaybackServiceUtil
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking

/**
 * Subclasses SeekBar, so the thumb, touch handling and progress values come from the platform; on
 * SDK M and lower the wave is skipped and only the stock bar is drawn.
 */
@SuppressLint("AppCompatCustomView")
class FixedWaveProgressView @JvmOverloads constructor(context: Context?, attrs: AttributeSet) : SeekBar(context, attrs), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Normalized copy of the last non-empty array given to setWaveData, with each value divided by
     * that array's maximum; it is null after reset and can only be set inside this class.
     */
    var waveData: DoubleArray? = null
        private set
    /**
     * Unscaled input kept alongside waveData and cleared by reset; drawing never reads it.
     */
    private var rawWaveData: DoubleArray? = null
    /**
     * Measured width from the last size change seen by onGlobalLayout; makeRectList runs only when
     * this and lastHeight are both above zero.
     */
    private var lastWidth: Int = 0
    /**
     * The bar width, gap and maximum height are read in pixels from the styled attributes in init.
     */
    private val barWidth: Float
    private val barSpacing: Float
    private val barMaxHeight: Float
    private val playedTopPaint = Paint()
    private val unplayedTopPaint = Paint()
    private val playedBottomPaint = Paint()
    private val unplayedBottomPaint = Paint()
    /**
     * Parallel lists in which index i is the same bar above and below the baseline; a non-empty
     * topRects makes makeRectList return early, so callers must clear both lists before a rebuild.
     */
    private val topRects = ArrayList<RectF>()
    private val bottomRects = ArrayList<RectF>()
    private var progressStart: Double = 0.0
    private var progressEnd: Double = 0.0
    /**
     * Set by bindSong when the song changes; player event 28 reports the time elapsed since then,
     * and zero means nothing is pending.
     */
    private var lastChangeTime = 0L

    /**
     * The caller's listener, stored by the overridden setOnSeekBarChangeListener so that
     * internalSeekListener stays installed on the SeekBar itself.
     */
    private var userSeekListener: OnSeekBarChangeListener? = null
    private val internalSeekListener: OnSeekBarChangeListener

    private var animator: ValueAnimator? = null
    /**
     * True between the start and the stop of a touch drag; while it is true, setProgress ignores
     * calls.
     */
    private var progressLocked = false

    private var lastHeight: Int = 0

    /**
     * An empty value means no song is bound, which bindSong treats as the first bind.
     */
    private var currentSongHash: String = ""

    private var useWaveDrawing = true

    /**
     * 1 draws the bars at full height; values below 1 clip the bars toward the baseline while the
     * grow animation runs.
     */
    private var animationFraction: Float = 1f

    var onSeekListener: OnSeekListener? = null

    init {
        // Indexes 0, 1 and 2 follow the attribute order in the styleable array; each default is
        // given in dp and converted to pixels.
        val typedArray = context!!.obtainStyledAttributes(attrs, ResourceIds.styleable.playView)
        barWidth = typedArray.getDimension(0, dpToPx(2f))
        barSpacing = typedArray.getDimension(1, dpToPx(1.5f))
        barMaxHeight = typedArray.getDimension(2, dpToPx(63.5f))
        typedArray.recycle()

        unplayedTopPaint.isAntiAlias = true
        unplayedTopPaint.color = resources.getColor(R.color.a63)
        unplayedBottomPaint.isAntiAlias = true
        unplayedBottomPaint.color = resources.getColor(com.zaltatro.common.R.color.white_60alpha)
        playedTopPaint.isAntiAlias = true
        playedBottomPaint.isAntiAlias = true
        playedBottomPaint.color = Color.parseColor("#806D2ABD")

        registerListeners()

        // Forwards every callback to the caller's listener and also toggles progressLocked around
        // a drag.
        internalSeekListener = object : OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                userSeekListener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                progressLocked = true
                userSeekListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                progressLocked = false
                userSeekListener?.onStopTrackingTouch(seekBar)
                // Reports the view's progress at the moment the finger is released.
                onSeekListener?.onSeekStop(seekBar, progress)
            }

        }
        // Calls super because the overridden setter only stores the caller's listener.
        super.setOnSeekBarChangeListener(internalSeekListener)

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            useWaveDrawing = false
        }
    }

    companion object {
        private const val TAG = "FixedWaveProgressView"
    }

    interface OnSeekListener {

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this
         * to re-enable advancing the seekbar.
         * @param seekBar The SeekBar in which the touch gesture began
         */
        fun onSeekStop(seekBar: SeekBar?, progress: Int)
    }

    /**
     * An empty array is ignored, so the previous wave stays. Clearing the rects stops makeRectList
     * from returning early; if the view has not been measured yet, onGlobalLayout builds them
     * later.
     */
    fun setWaveData(waveData: DoubleArray) {
        if (waveData.isEmpty()) {
            return
        }
        rawWaveData = waveData
        this.waveData = normalize(waveData)
        topRects.clear()
        bottomRects.clear()
        if (lastHeight > 0 && lastWidth > 0) {
            makeRectList()
        }
    }

    /**
     * Lays out one bar per width slot and samples the wave for each slot. The top bar grows up
     * from the baseline and a mirrored bar grows down below it, so the wave is symmetric.
     */
    private fun makeRectList() {
        runBlocking {
            if (waveData == null || waveData!!.isEmpty()) {
                return@runBlocking
            }
            if (topRects.size > 0) {
                return@runBlocking
            }
            DebugLog.debug(TAG, "makeRectList: ")
            var maxHeight = barMaxHeight
            // Each half may use at most half the view height. With height 100 and barMaxHeight
            // 63.5, maxHeight becomes 50 and space becomes 0.
            if (maxHeight > lastHeight / 2) maxHeight = (lastHeight / 2).toFloat()
            // Vertical offset that centres the pair of halves when the bars are shorter than half
            // the height.
            val space: Float = lastHeight / 2 - maxHeight //矩形上下间的空隙
            val border = DisplayUtil.dip2px(context, 1f)//上下两排矩形之间的间隔 1dp
            val originLen = waveData!!.size
            val width = lastWidth
            //根据控件宽度，计算矩形的数量（即柱子或波的数量）
            var rectCount = (width / (barWidth + barSpacing)).toInt()
            //如果宽度不能被矩形彻底填满，把多出的那一丁点补上(去约、进约)
            var startDrawX: Float
            // This is the width left after whole bar-plus-gap steps. With width 300, bar 4 and gap
            // 3, 300 / 7 truncates to 42 and 300 % 7 = 6 > 4, so startDrawX = 1 and rectCount becomes
            // 43.
            val fillPercent = width % (barWidth + barSpacing)
            if (fillPercent > barWidth) {
                startDrawX = (fillPercent - barWidth) / 2
                rectCount++
            } else if (fillPercent < barWidth) {
                startDrawX = (fillPercent + barSpacing) / 2
            } else {
                startDrawX = barSpacing / 2
                rectCount++
            }
            for (i in 0 until rectCount) {
                // Spreads the bars evenly over the samples using integer division. With 1000
                // samples and 43 bars, bar 42 reads sample 1000*42/43 = 976; the clamp keeps the
                // index inside the array.
                val scaleIndex = originLen * i / rectCount
                var dataIndex = when {
                    scaleIndex <= 0 -> 0
                    scaleIndex >= originLen -> originLen - 1
                    else -> scaleIndex
                }
                val cdata = waveData!![dataIndex]

                // With maxHeight 50, a sample of 0.4, space 0 and a 1 px border, heightDif is 20,
                // the top bar spans y 30 to 50 and the bottom bar spans y 51 to 71.
                val heightDif = (maxHeight * cdata)
                val top = RectF(startDrawX, (maxHeight - heightDif).toFloat() + space, (startDrawX + barWidth), (maxHeight + space))
                val bottom = RectF(startDrawX, (maxHeight + border + space), (startDrawX + barWidth), (maxHeight + border + heightDif).toFloat() + space)
                startDrawX += (barWidth + barSpacing)
                topRects.add(top)
                bottomRects.add(bottom)
            }
            // The vertical gradient runs from the baseline up to y 0, and CLAMP holds the end
            // colours beyond that range.
            playedTopPaint.shader = LinearGradient(
                0f,
                maxHeight + space,
                0f,
                0f,
                Color.rgb(107, 42, 190),
                Color.rgb(253, 0, 123), Shader.TileMode.CLAMP
            )


            // The animator is created once, on the main thread, and restarted after each build, so
            // every new wave grows in again.
            ThreadUtils.runOnMainThread {
                if (animator == null) {
                    animator = ValueAnimator.ofFloat(0f, 1f)
                    animator?.duration = 500
                    animator?.addUpdateListener { animation ->
                        animationFraction = animation.animatedValue as Float
                        invalidate()
                    }
                }
                animator?.start()
            }

            // postInvalidate asks for a redraw from whichever thread runs this code.
            postInvalidate()
        }
    }

    /**
     * On the first bind, a wave result that is already available is shown at once. A different
     * hash clears the view and waits for player event 28 to supply the data; the same hash does
     * nothing.
     */
    fun bindSong(songHash: String) {
        if (currentSongHash.isEmpty() && PlaybackServiceUtil.getCalcWaveResult() != null) {
            currentSongHash = songHash
            setWaveData(PlaybackServiceUtil.getCalcWaveResult())
        } else if (currentSongHash != songHash) {
            reset()
            currentSongHash = songHash
            lastChangeTime = System.currentTimeMillis()
        }
    }

    private fun registerListeners() {
        PlaybackServiceUtil.addPlayerEventListener(object : PlayerEventAdapter() {
            override fun onPlayerEvent(event: Int, addonValue: Int) {
                super.onPlayerEvent(event, addonValue)
                // Loads the computed wave only when the current track's hash equals the bound
                // hash, so results for another song are ignored.
                if (event == 28
                ) {
                    if (lastChangeTime > 0) {
                        ApmReporter.reportCompleted(ApmReporter.codeAuth, System.currentTimeMillis() - lastChangeTime)
                    }
                    lastChangeTime = 0
                    if (PlaybackServiceUtil.getCurKGMusicWrapper() != null
                        && PlaybackServiceUtil.getCalcWaveResult() != null
                        && currentSongHash == PlaybackServiceUtil.getCurKGMusicWrapper().hash
                    ) {
                        setWaveData(PlaybackServiceUtil.getCalcWaveResult())
                    }
                }
            }
        })
        // This layout listener feeds lastWidth and lastHeight, which makeRectList needs.
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }


    /**
     * Divides every value by the largest one, so for example [2, 5, 10] becomes [0.2, 0.5, 1.0].
     */
    private fun normalize(data: DoubleArray): DoubleArray {
        val result = DoubleArray(data.size)
        var max: Double = 0.0
        for (value in data) max = max.coerceAtLeast(value)
        for (index in data.indices) {
            result[index] = data[index] / max
        }
        return result
    }

    /**
     * Emptied rects make onDraw fall back to the stock SeekBar drawing until new data is built;
     * the animator is left as it is.
     */
    fun reset() {
        rawWaveData = null
        waveData = null
        currentSongHash = ""
        topRects.clear()
        bottomRects.clear()
        progressStart = 0.0
        progressEnd = 0.0
    }

    override fun setProgress(progress: Int) {
        if (progressLocked) {
            return
        }
        super.setProgress(progress)
    }

    /**
     * 未播放过的背景色
     */
    fun setProgressBackgroundColor(color: Int) {
        // Assumes the progress drawable is a LayerDrawable. SRC_IN tints that layer, which
        // super.onDraw draws.
        val progressDrawable = progressDrawable as LayerDrawable
        val progressBackgroundDrawable =
            progressDrawable.findDrawableByLayerId(android.R.id.background)
        progressBackgroundDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * 播放过的背景色
     */
    fun setPlayedProgressColor(color: Int) {
        val progressDrawable = progressDrawable as LayerDrawable
        val playedDrawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
        playedDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }


    /**
     * progressX uses integer arithmetic before the conversion, so width 300, progress 25 and max
     * 100 give 75. Bars fully left of progressX are drawn as played, bars fully right as unplayed,
     * and a bar that straddles it is split at progressX.
     */
    override fun onDraw(canvas: Canvas) {
        if (!useWaveDrawing) {
            //super 6.0 or lower
            super.onDraw(canvas)
            return
        }
        //draw our wave
        if (topRects.isNotEmpty() && bottomRects.isNotEmpty() && max != 0) {
            canvas.save()
            val progressX = (width * this.progress / this.max).toFloat()
            val rectCount = topRects.size.coerceAtMost(bottomRects.size)
            for (i in 0 until rectCount) {
                val rectLeft = topRects[i].left
                val rectRight = topRects[i].right
                val top = topRects[i]
                val bottom = bottomRects[i]
                val topAnimTop = if (animationFraction < 1) {
                    getClippedTop(topRects[i])
                } else topRects[i].top
                val bottomAnimBottom = if (animationFraction < 1) {
                    getClippedBottom(bottomRects[i])
                } else bottomRects[i].bottom
                when {
                    rectLeft < progressX && rectRight < progressX -> {
                        //all progress
                        canvas.drawRect(top.left, topAnimTop, top.right, top.bottom, playedTopPaint)
                        canvas.drawRect(
                            bottom.left,
                            bottom.top,
                            bottom.right,
                            bottomAnimBottom,
                            playedBottomPaint
                        )
                    }
                    rectLeft > progressX && rectRight > progressX -> {
                        //all unprogress
                        canvas.drawRect(
                            top.left,
                            topAnimTop,
                            top.right,
                            top.bottom,
                            unplayedTopPaint
                        )
                        canvas.drawRect(
                            bottom.left,
                            bottom.top,
                            bottom.right,
                            bottomAnimBottom,
                            unplayedBottomPaint
                        )
                    }
                    else -> {
                        // A bar that straddles progressX is drawn at full height even while the
                        // grow animation runs.
                        canvas.drawRect(top.left, top.top, progressX, top.bottom, playedTopPaint)
                        canvas.drawRect(progressX, top.top, top.right, top.bottom, unplayedTopPaint)
                        canvas.drawRect(
                            bottom.left,
                            bottom.top,
                            progressX,
                            bottom.bottom,
                            playedBottomPaint
                        )
                        canvas.drawRect(
                            progressX,
                            bottom.top,
                            bottom.right,
                            bottom.bottom,
                            unplayedBottomPaint
                        )
                    }
                }
            }
            canvas.restore()
            // super.onDraw runs after the bars, so the stock drawable and the thumb are drawn on
            // top of the wave.
            super.onDraw(canvas)
            return
        }
        super.onDraw(canvas)
    }

    /**
     * With height 20 and fraction 0.25, the top edge moves down by 15, so only the 5 px next to
     * the baseline shows.
     */
    private fun getClippedTop(rect: RectF): Float {
        val height = rect.height()
        val actualClip = height * (1 - animationFraction)
        return rect.top + actualClip
    }

    private fun getClippedBottom(rect: RectF): Float {
        val height = rect.height()
        val actualClip = height * (1 - animationFraction)
        return rect.bottom - actualClip
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Sent on every event, so a parent that scrolls cannot take horizontal drags away from the
        // seek bar.
        parent.requestDisallowInterceptTouchEvent(true) //不允许拦截事件
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!useWaveDrawing) {
            //old os then we need to delete the progressbar's height
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning layoutParams makes the view lay out again with the new height.
            layoutParams = layoutParams
        }
    }

    /**
     * Stores the listener without replacing internalSeekListener, so drag locking keeps working.
     */
    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener) {
        userSeekListener = l
    }

    override fun onGlobalLayout() {
        // Global layout fires often, so the bars are rebuilt only when the measured size actually
        // changes.
        if (this@FixedWaveProgressView.measuredHeight != lastHeight || this@FixedWaveProgressView.measuredWidth != lastWidth) {
            lastHeight = this@FixedWaveProgressView.measuredHeight
            lastWidth = this@FixedWaveProgressView.measuredWidth
            topRects.clear()
            bottomRects.clear()
            makeRectList()
        }
    }

}
