/*
 * Drives the player's full-screen lyric panel. It binds the lyric, title, time and play-button
 * views from the host's cover view, shows the lyric container after a delayed fade-in or hides it,
 * and switches between lyric text and the empty, failed and loading messages. Slide callbacks from
 * the multi-line lyric view store a seek position and post LyricChangeEvent codes 17, 16 and 18;
 * the EventBus handlers turn codes into overlay updates or seeks. bindViews must run first,
 * because later methods use the views it finds; release undoes its registrations.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.zaltatro.android.app.lyrics_video.util.LyricVideoUtils
import com.zaltatro.android.app.player.PlayerPresenter
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent
import com.zaltatro.android.app.player.event.PlayerEvent
import com.zaltatro.android.app.player.event.PlayerEventBus
import com.zaltatro.android.app.player.view.KGMarqueeTextView3
import com.zaltatro.android.app.remixflutter.bridge2.ConfigFlags
import com.zaltatro.android.app.remixflutter.bridge2.dpToPx
import com.zaltatro.android.app.remixflutter.view.RemixPlayerFrontLyric
import com.zaltatro.android.app.remixflutter.view.player_fragment.SeekerInfo
import com.zaltatro.android.remix.R
import com.zaltatro.common.accessibility.widget.AccessibilityImageButton
import com.zaltatro.common.environment.UserPrefs
import com.zaltatro.common.prefs.AudioEffectPreferences
import com.zaltatro.common.skinpro.color.SkinColorType
import com.zaltatro.common.skinpro.manager.SkinManager2
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.ThreadUtils
import com.zaltatro.common.widget.KGTransImageButton
import com.zaltatro.framework.lyric.LyricData
import com.zaltatro.framework.lyric.LyricManager
import com.zaltatro.framework.lyric.data.language.LyricTextType
import com.zaltatro.framework.lyric4.BaseLyricView
import com.zaltatro.framework.lyric4.MultipleLineLyricView
import com.zaltatro.framework.service.entity.KGMusicWrapper
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade
import com.zaltatro.framework.service.ipc.core.song.SongNameParser
import com.zaltatro.framework.service.util.PlaybackServiceUtil
import de.greenrobot.event.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * 全屏歌词模块
 */
class FullLyricModule(private val host: PlayerView) : MultipleLineLyricView.OnLyricSlideListener {

    companion object {
        private const val TAG = "FullLyricModule"
    }

    // ========== UI 组件 ==========

    private var lyricContainer: View? = null
    /**
     * Overlay placed over the lyric area during a slide; it is positioned on event 17, given a
     * time on 16 and hidden on 18.
     */
    private var frontLyricView: RemixPlayerFrontLyric? = null
    private var lyricView: MultipleLineLyricView? = null
    private var emptyLyricView: TextView? = null
    private var songNameView: KGMarqueeTextView3? = null
    private var artistView: TextView? = null
    private var currentTimeView: TextView? = null
    private var totalTimeView: TextView? = null
    private var playButton: KGTransImageButton? = null
    private var refreshButton: KGTransImageButton? = null

    // ========== 状态 ==========

    /** 歌词是否可见 */
    var lyricVisible = false

    /** seek 相关 */
    private var seekPosition = 0L
    /**
     * True except between onSlideStart and onSlideEnd, so onSeekPosition records positions only
     * during a user slide. seekPosition above holds that last slide position, or the one captured
     * by captureAndSeek, and it is what seekToTime seeks to.
     */
    private var seekLocked = true

    private var ipcEnabled: Boolean = AvatarIpcFacade.isAvatarEnabled()

    /**
     * Loaded in initLyricViews with its duration forced to 300 ms, and started by
     * LyricShowRunnable each time the container is shown.
     */
    private var fadeInAnimation: Animation? = null

    /**
     * The pending delayed show task, kept so that a newer showLyricView call or hideLyricView can
     * cancel it before it runs.
     */
    private var showRunnable: Runnable? = null

    // ========== 初始化 ==========

    fun bindViews() {
        // All views are looked up under host.coverView; when it is null nothing is bound and the
        // later ?. calls do nothing.
        val fullPlayerView = host.coverView
        if (fullPlayerView != null) {
            initLyricViews(fullPlayerView)

            refreshButton = fullPlayerView.findViewById(R.id.lq0)
            refreshButton?.setOnClickListener {
                host.showLyrics()
            }

            lyricContainer = fullPlayerView.findViewById(R.id.lqn)
            songNameView = fullPlayerView.findViewById(R.id.lqo)
            artistView = fullPlayerView.findViewById(R.id.lqp)
            currentTimeView = fullPlayerView.findViewById(R.id.lq4)
            totalTimeView = fullPlayerView.findViewById(R.id.lq5)

            playButton = fullPlayerView.findViewById(R.id.lq6)
            playButton?.run {
                // Picks the icon from the playback state read at click time and then asks the host
                // to update progress; no play or pause call is made here.
                setOnClickListener { view ->
                    UserPrefs.setKey188Enabled(true)
                    val playBtn = view as AccessibilityImageButton
                    if (PlaybackServiceUtil.isPlaying()) {
                        playBtn.setImageDrawable(
                            host.delegateFragment.resources.getDrawable(R.drawable.fdu)
                        )
                    } else {
                        playBtn.setImageDrawable(
                            host.delegateFragment.resources.getDrawable(R.drawable.fds)
                        )
                    }
                    host.updateProgress()
                }
            }
        }

        // EventBus registration happens only when the host has an activity; release() unregisters
        // it.
        host.activity?.let {
            EventBus.getDefault().register(this)
        }
    }

    // ========== 状态更新 ==========

    fun onMusicUpdated() {
    }

    fun scheduleLyricUpdate(forceRefresh: Boolean) {
        // The play time is read when the update is scheduled, so the update that runs 100 ms later
        // still receives the earlier time.
        val playTime = PlaybackServiceUtil.getPlayTime()
        ThreadUtils.postToMainThreadDelayed({
            updateLyricState(forceRefresh, playTime)
        }, 100L)
    }

    fun updateLyricState(forceRefresh: Boolean, playTime: Long) {
        // Forced refresh gives state 0 only when lyric data exists and its words are not empty,
        // otherwise 1; an unforced call always gives 1. Example: forced with non-empty words gives
        // 0 and shows lyrics.
        if (forceRefresh) {
            val lyricManager = LyricManager.getInstance()
            if (lyricManager.lyricData == null ||
                LyricVideoUtils.isLyricEmpty(LyricManager.getInstance().lyricData.words)
            ) {
                applyLyricState(playTime, 1)
            } else {
                applyLyricState(playTime, 0)
            }
        } else {
            applyLyricState(playTime, 1)
        }
    }

    fun applyLyricState(playTime: Long, state: Int) {
        // Made visible first; every state other than 0 hides it again below.
        lyricView?.setVisibility(View.VISIBLE)

        if (state == 0) {
            // 正常显示歌词
            lyricView?.setEnabled(true)
            emptyLyricView?.setVisibility(View.GONE)
            lyricView?.setVisibility(View.VISIBLE)
            lyricView?.refresh()
        } else if (state == 1) {
            // 无歌词
            emptyLyricView?.setText("暂无歌词")
            emptyLyricView?.setVisibility(View.VISIBLE)
            lyricView?.setVisibility(View.GONE)
            lyricView?.setEnabled(false)
        } else if (state == 2) {
            // 加载失败
            emptyLyricView?.setText("歌词获取失败，点击重试")
            emptyLyricView?.setVisibility(View.VISIBLE)
            lyricView?.setVisibility(View.GONE)
            // Unlike state 1 and the loading branch, state 2 leaves the hidden lyric view enabled.
            // Any value other than 0, 1 or 2 (for example 3) falls through to the loading text.
            lyricView?.setEnabled(true)
        } else {
            // 加载中
            emptyLyricView?.setText("正在获取歌词")
            emptyLyricView?.setVisibility(View.VISIBLE)
            lyricView?.setVisibility(View.GONE)
            lyricView?.setEnabled(false)
        }
    }

    /**
     * 初始化歌词视图
     */
    private fun initLyricViews(view: View) {
        fadeInAnimation = AnimationUtils.loadAnimation(
            host.context,
            com.zaltatro.common.R.anim.fade_in
        )
        fadeInAnimation?.duration = 300L

        emptyLyricView = view.findViewById(R.id.lqq)
        emptyLyricView?.setOnClickListener {
            // A tap on the message hides the panel only when the lyric view exists and no slide is
            // in progress, so a slide is not ended by accidental panel closing.
            if (lyricView != null && !lyricView!!.isSliding()) {
                host.hidePanel()
            }
        }

        lyricContainer = view.findViewById(R.id.lqn)
        frontLyricView = view.findViewById<View>(R.id.lqs) as RemixPlayerFrontLyric
        lyricView = view.findViewById<View>(R.id.lqr) as MultipleLineLyricView
        lyricView?.let { lv ->
            lv.setCanSlide(true)
            lv.setTextHighLightColor(
                host.delegateFragment.resources.getColor(R.color.a63)
            )
            lv.setTextColor(
                host.delegateFragment.resources.getColor(R.color.a6d)
            )
            lv.setTextSize(dpToPx(18))
            lv.setTranslationTextStyle(-7829368, dpToPx(18))
            lv.setCellRowMargin(dpToPx(27))
            lv.setCellLineSpacing(dpToPx(3))
            lv.setSubLyricMarginTop(dpToPx(3))
            val prefs = AudioEffectPreferences.getInstance()
            lv.setScaleHighLightWord(prefs.isSetLyricScale)
            lv.setSubTextStyle(Color.parseColor("#B2FFFFFF"), dpToPx(12))
            lv.setStroke(false)
            lv.setCellAlignMode(1)
            lv.setStrokeStyle(Color.parseColor("#33000000"))
            lv.setPressColor(
                host.delegateFragment.resources.getColor(
                    com.zaltatro.common.R.color.share_lyric_selected_item_color
                )
            )
            lv.setCellClickEnable(false)
            lv.setNewDefaultMsg("正在获取歌词")
            lv.setDefaultMessageStyle(
                SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)
            )
            lv.setDisableTouchEvent(false)
            lv.setHideHalfLine(true)
            lv.setLanguage(LyricTextType.Translation)
            lv.setOnLyricDataLoadListener(LyricDataLoadListener)
            lv.setOnLyricSlideListener(this)
            lv.setTypeface(Typeface.MONOSPACE)
            lv.setIsBoldText(true)
            // Paired with unregisterLyricView in release(); the slide listener set just above is
            // this module.
            LyricManager.getInstance().registerLyricView(lv)
        }
    }

    private object LyricDataLoadListener : BaseLyricView.OnLyricDataLoadListener {
        override fun onLyricDataLoaded(data: LyricData?) {
            if (DebugLog.isDebug) {
                DebugLog.debug("lmf", "onLyricDataLoaded")
            }
        }
    }

    fun getContainerView() {
    }

    fun setMusicInfo(musicWrapper: KGMusicWrapper) {
        artistView?.let { view ->
            view.text = musicWrapper.kgmusic.singerName
        }
        // With an empty trackName, displayName is parsed by TrackNameParser in a chain given the
        // io scheduler and then the main-thread scheduler, so the parse runs off the UI thread and
        // the result callback runs on it.
        if (musicWrapper.kgmusic.trackName.isEmpty()) {
            // 曲名为空时从显示名中解析歌名
            rx.e_2.a(musicWrapper.kgmusic.displayName)
                .b(Schedulers.io())
                .d(TrackNameParser)
                .a(AndroidSchedulers.mainThread())
                .a(object : Action1<Array<String>?> {
                    override fun call(ss: Array<String>?) {
                        // The callback shows element 1 of the parsed array as the song name;
                        // errors go to ThrowableLogger.
                        if (songNameView != null) {
                            val view = songNameView
                            view!!.setText(ss!![1])
                        }
                    }
                }, ThrowableLogger)
        } else if (songNameView != null) {
            // A non-empty trackName is shown as is.
            songNameView!!.setText(musicWrapper.kgmusic.trackName)
        }
    }

    /**
     * 更新 seek 信息
     */
    fun updateSeekInfo(seekerInfo: SeekerInfo) {
        currentTimeView?.text = seekerInfo.getCurrentTime()
        totalTimeView?.text = seekerInfo.getTotalTime()
    }

    fun updatePlayButton() {
        // Playing or buffering shows fds, anything else shows fdu.
        if (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isBuffering()) {
            (playButton as AccessibilityImageButton).setImageDrawable(
                host.delegateFragment.resources.getDrawable(R.drawable.fds)
            )
        } else {
            (playButton as AccessibilityImageButton).setImageDrawable(
                host.delegateFragment.resources.getDrawable(R.drawable.fdu)
            )
        }
    }

    // ========== 歌词显示控制 ==========

    /**
     * 显示歌词视图
     */
    fun showLyricView() {
        // Does nothing while already visible. Each call cancels any pending show and posts a new
        // one, so only the latest call fires, 300 ms after it was made.
        if (lyricVisible) return

        lyricContainer?.let { container ->
            showRunnable?.let { container.removeCallbacks(it) }
            val runnable = LyricShowRunnable(container, this)
            showRunnable = runnable
            container.postDelayed(
                runnable,
                300L
            )
        }
    }

    /**
     * 隐藏歌词视图
     */
    fun hideLyricView() {
        // Cancelling the pending show first means a hide during the 300 ms delay wins and the
        // container does not reappear.
        showRunnable?.let { lyricContainer?.removeCallbacks(it) }
        showRunnable = null
        lyricContainer?.visibility = View.GONE
        lyricVisible = false
        ConfigFlags.isFullLyricEnabled = false
        // Gives seeking back to the host; LyricShowRunnable took it away when the panel was shown.
        host.setSeekable(true)
        lyricContainer?.clearAnimation()
    }

    // ========== 歌词事件处理 ==========

    fun onEvent(lyricEvent: LyricChangeEvent) {
        // Under greenrobot EventBus naming, onEvent runs on the posting thread. Code 17 places the
        // overlay from the lyric view's window position; code 16 passes the Long slide position to
        // the overlay.
        when (lyricEvent.what.toInt()) {
            17 -> {
                // 开始滑动歌词
                val array = getLyricLocation()
                frontLyricView?.updatePosition(array)
            }
            16 -> {
                // 滑动到新的歌词位置
                val longValue = lyricEvent.obj as Long
                frontLyricView?.setNoticeTime(longValue)
            }
        }
    }

    /**
     * Runs on the main thread. Code 1 seeks to the stored seekPosition, code 0 first replaces it
     * with the current playback position, and code 18 hides the overlay's notice.
     */
    fun onEventMainThread(lyricEvent: LyricChangeEvent) {
        when (lyricEvent.what.toInt()) {
            1 -> {
                seekToTime()
            }
            18 -> {
                // 结束滑动歌词
                frontLyricView?.hideNotice()
            }
            0 -> {
                captureAndSeek()
            }
        }
    }


    fun onEvent(commEvent: PlayerEvent) {
        // PlayerEvent queries are answered in place: code 24 gets false and code 52 gets the last
        // stored seekPosition.
        if (commEvent.what.toInt() == 24) {
            commEvent.setBooleanResult(false)
        }
        if (commEvent.what.toInt() == 52) {
            commEvent.setLongResult(seekPosition)
        }
    }

    /**
     * 捕获当前位置并 seek
     */
    fun captureAndSeek() {
        // Overwrites any slide position with the current playback position, so the seek resyncs at
        // the present spot.
        PlaybackServiceUtil.getCurrentPosition().let {
            seekPosition = it.toLong()
            seekToTime()
        }
    }

    /**
     * seek 到指定位置
     */
    private fun seekToTime() {
        DebugLog.debug(TAG, "seekToTime: start at ${System.currentTimeMillis()}")

        // Seeks are made only once playback is initialized, and each target is seekPosition plus
        // 100 ms. When paused at or past the end, for example with duration 200000 and position
        // 200000, seekPosition becomes 195000 and playback goes to 195100 without resuming. When
        // paused earlier, for example at 30000, it goes to 30100 and play() resumes it.
        if (PlaybackServiceUtil.isInitialized()) {
            if (!PlaybackServiceUtil.isPlaying()) {
                if (seekPosition >= PlaybackServiceUtil.getDuration()) {
                    seekPosition = PlaybackServiceUtil.getDuration().toInt() - 5000L
                    PlaybackServiceUtil.seek(seekPosition.toInt() + 100)
                } else {
                    PlaybackServiceUtil.seek(seekPosition.toInt() + 100)
                    PlaybackServiceUtil.play()
                }
            } else {
                PlaybackServiceUtil.seek(seekPosition.toInt() + 100)
            }
        }
        // The lyric row index is reset and syncLyric is called between pauseRefresh and
        // resumeRefresh; this runs even when playback is not initialized.
        LyricManager.getInstance().pauseRefresh()
        PlaybackServiceUtil.resetLyricRowIndex()
        val c = AvatarIpcFacade.getAvatarTime()
        val h = AvatarIpcFacade.getAvatarLength()
        val aillist: Long = c + PlaybackServiceUtil.getCurrentPosition() + h + AvatarIpcFacade.getAvatarId()
        LyricManager.getInstance().syncLyric(aillist)
        LyricManager.getInstance().resumeRefresh()

        DebugLog.debug(TAG, "seekToTime: end at ${System.currentTimeMillis()}")
    }

    /**
     * 释放资源
     */
    fun release() {
        // Undoes initLyricViews' registration with LyricManager and bindViews' EventBus
        // registration.
        lyricView?.release()
        LyricManager.getInstance().unregisterLyricView(lyricView)
        EventBus.getDefault().unregister(this)
    }

    /**
     * 滑动开始
     */
    override fun onSlideStart() {
        // Unlocking here lets onSeekPosition record positions for the rest of the slide.
        seekLocked = false
        PlayerEventBus.post(LyricChangeEvent(17))
    }

    /**
     * 获取歌词位置
     */
    fun getLyricLocation(): IntArray {
        val tmp = IntArray(2)
        // Throws when lyricView was never bound. Example: a view whose top is 240 px down the
        // window and which is 1200 px high gives [240, 1200].
        lyricView!!.getLocationInWindow(tmp)
        val height = lyricView!!.height
        return intArrayOf(tmp[1], height)
    }

    /**
     * seek 位置回调
     */
    override fun onSeekPosition(position: Long) {
        // Skips calls outside a slide and repeats of the same position, so event 16 is posted once
        // per distinct position.
        if (seekPosition != position && !seekLocked) {
            seekPosition = position
            PlayerEventBus.post(LyricChangeEvent(16, position))
        }
    }

    /**
     * 滑动结束
     */
    override fun onSlideEnd() {
        // Relocking means later position callbacks are ignored until the next slide starts; the
        // stored seekPosition is kept for code 1 or PlayerEvent 52.
        seekLocked = true
        PlayerEventBus.post(LyricChangeEvent(18))
    }

    fun onPlayAnimationEnd() {
    }

    /**
     * 延迟显示任务
     */
    private class LyricShowRunnable(
        private val container: View,
        private val module: FullLyricModule
    ) : Runnable {

        /**
         * Shows the container and lyric view, hides the empty message whatever state was last
         * applied, turns off host seeking, restarts the fade-in and sets both visibility flags.
         */
        override fun run() {
            container.visibility = View.VISIBLE
            if (module.lyricView != null) {
                module.lyricView?.visibility = View.VISIBLE
            }
            if (module.emptyLyricView != null) {
                module.emptyLyricView?.visibility = View.GONE
            }
            module.host.setSeekable(false)
            container.clearAnimation()
            container.startAnimation(module.fadeInAnimation)
            module.lyricVisible = true
            ConfigFlags.isFullLyricEnabled = true
            // Posted on the default EventBus only after lyricVisible and the config flag are set.
            EventBus.getDefault().post(PlayerPresenter.PresenterEvent(2))
        }
    }

    private object TrackNameParser : Func1<String, Array<String>?> {
        override fun call(trackName: String): Array<String>? {
            // Parses a display name into an array whose element 1 the caller shows as the song
            // name.
            return SongNameParser.parse(trackName)
        }
    }

    private object ThrowableLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            // Prints the stack trace of any throwable it receives and does nothing else.
            throwable.printStackTrace()
        }
    }
}
