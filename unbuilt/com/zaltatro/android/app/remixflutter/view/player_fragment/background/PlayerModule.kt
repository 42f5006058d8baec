/*
 * Drives the player screen's swipeable cover carousel, one-line lyric view, waveform seek bar,
 * title and artist texts, singer avatars and action buttons, all looked up under base.rootView.
 * onCreate must run first: it binds the views, builds a PlayerAdapter from the play queue and
 * opens a play-state stream that updatePlayState feeds. After that the host pushes changes in
 * through updateSong, updateTime, updatePlayState, onQueueChanged and onPlayModeChanged. Swipes
 * flow the other way: onScrollStateChanged turns a settled card into playNext, playPre or
 * switchSong on PlaybackServiceUtil. lastPosition and lastSwitchTime are shared by both
 * directions, and updateSong and updatePlayState hold back for 2000 ms after a switch started
 * here.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zaltatro.android.app.NavigationUtils
import com.zaltatro.android.app.KGApplication
import com.zaltatro.android.app.lyrics_video.util.LyricVideoUtils
import com.zaltatro.android.app.player.view.KGMarqueeTextView3
import com.zaltatro.android.app.remixflutter.bridge2.Debouncer
import com.zaltatro.android.app.remixflutter.utils.RemixRoutes
import com.zaltatro.android.app.remixflutter.utils.dp
import com.zaltatro.android.app.remixflutter.comment.RemixCommentFragment
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter
import com.zaltatro.android.app.remixflutter.RemixStatEvent
import com.zaltatro.android.app.remixflutter.view.FixedWaveProgressView
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment
import com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog
import com.zaltatro.android.app.remixflutter.view.lyric.RemixLyricView
import com.zaltatro.android.app.remixflutter.view.player_fragment.SeekerInfo
import com.zaltatro.android.netmusic.bills.singer.entity.SingerDetail
import com.zaltatro.android.netmusic.bills.singer.protocol.SingerInfoProtocol
import com.zaltatro.common.widget.CircleImageView
import com.zaltatro.android.remix.R
import com.zaltatro.common.base.FrameworkUtil
import com.zaltatro.common.player.base.PlayMode
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.DisplayUtil
import com.zaltatro.common.utils.FavTagHelper
import com.zaltatro.common.utils.ThreadUtils
import com.zaltatro.common.utils.ToastUtils
import com.zaltatro.common.widget.KGCornerImageView
import com.zaltatro.common.widget.KGTransImageButton
import com.zaltatro.datacollect.DataReporter
import com.zaltatro.framework.database.KGMusicDao
import com.zaltatro.framework.lyric.LyricManager
import com.zaltatro.framework.service.entity.KGMusicWrapper
import com.zaltatro.framework.service.util.PlaybackServiceUtil
import com.zaltatro.common.utils.CollectionUtils
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler
import com.zaltatro.android.common.subscription.SubscriptionManager2
import com.zaltatro.common.environment.UserPrefs
import com.zaltatro.common.youngmode.YoungModeManager
import com.zaltatro.common.preferences.DefaultPrefs
import com.zaltatro.android.voicehelper.command.PlaybackHelper
import com.zaltatro.framework.service.ipc.song.util.SongNameParser
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Serves as scroll, touch and click listener for its own views; base supplies the root view,
 * context, fragment, play mode, seeker info and the close, share, seek, lyric-page and play-queue
 * actions.
 */
class PlayerModule(private val base: PlayerView) : RecyclerView.OnScrollListener(), View.OnClickListener, View.OnTouchListener {

    /**
     * Created in onCreate on the main looper; setLyricState and notifyLyricLoaded remove pending
     * 111 messages before making the lyric view visible.
     */
    private var handler: Handler? = null
    /**
     * Collects the jobs started by switchSong, playNext and playPre so that onDestroy can
     * unsubscribe them together.
     */
    private var subscriptions: SubscriptionManager2? = null
    private var adapter: PlayerAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Adapter position of the card last treated as current, or -1 before the list has been placed.
     * onScrollStateChanged compares the settled position with it to choose next, previous or a
     * direct switch.
     */
    private var lastPosition = -1
    var coverCallback: CoverCallback? = null
    private var currentTimeView: TextView? = null
    private var totalTimeView: TextView? = null
    private var playlistButton: KGTransImageButton? = null
    private var commentButton: KGTransImageButton? = null
    private var likeButton: KGTransImageButton? = null
    private var songNameView: KGMarqueeTextView3? = null
    private var artistView: TextView? = null
    private var lyricView: RemixLyricView? = null
    private var avatarContainer: FrameLayout? = null
    /**
     * Wall-clock time at which a switch job last ran; 0 means none has run yet. updateSong skips
     * non-random scrolling and updatePlayState skips pushing while playing, until 2000 ms have
     * passed.
     */
    private var lastSwitchTime = 0L
    private var waveView: FixedWaveProgressView? = null
    /**
     * Last play state computed by the play-state subscriber; switchSong reads it to decide whether
     * to call play, and updatePlayState pushes it into the stream.
     */
    private var playing = false
    /**
     * Captured when the stream built at the end of onCreate is subscribed, so updatePlayState does
     * nothing until onCreate has run.
     */
    private var playStateSubscriber: Subscriber<in Boolean>? = null

    companion object

    /**
     * Must be called before the other methods. If base.rootView is null, every view field and the
     * adapter stay null and later calls become no-ops through the safe calls, but the play-state
     * stream is still created.
     */
    fun onCreate() {
        subscriptions = SubscriptionManager2.create()
        handler = object : SafeHandler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // message 111 hides the lyric view
                if (msg.what == 111) {
                    lyricView?.visibility = View.GONE
                }
            }
        }
        val root = base.rootView
        if (root != null) {
            val clickListener: View.OnClickListener = this
            // lqa and lqb route to onClick, which maps them to base.onCloseClick and
            // base.onShareClick.
            root.findViewById<View>(R.id.lqa).setOnClickListener(clickListener)
            root.findViewById<View>(R.id.lqb).setOnClickListener(clickListener)
            likeButton = root.findViewById(com.zaltatro.common.R.id.remix_player_like)
            likeButton?.setOnClickListener(clickListener)
            waveView = root.findViewById(R.id.iq5)
            // While the waveform is being dragged, base is told the touch is not released. Each
            // seek goes to base.seekTo with false, and the current song's waveform loads at once
            // when hashValueV2 is present.
            waveView?.let { wave ->
                wave.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        base.setTouchReleased(false)
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        base.setTouchReleased(true)
                        TraceReporter.report(RemixStatEvent.PLAYER_SEEK)
                    }

                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
                })
                wave.setOnSeekListener(object : FixedWaveProgressView.OnSeekListener {
                    override fun onSeek(seekBar: SeekBar?, progress: Int) {
                        base.seekTo(progress, false)
                    }
                })
                val hash = PlaybackServiceUtil.getCurKGMusicWrapper()?.hashValueV2
                if (hash != null) {
                    wave.loadWave(hash)
                }
            }
            songNameView = root.findViewById<View>(R.id.lqd) as KGMarqueeTextView3
            songNameView?.let {
                it.text = ""
                it.setTextColor(Color.WHITE)
            }
            artistView = root.findViewById<View>(R.id.lqe) as TextView
            artistView?.text = ""
            avatarContainer = root.findViewById(R.id.lp2)
            lyricView = root.findViewById(R.id.lqf)
            // Configured as a single bold, stroked, non-sliding line that ignores touches and cell
            // clicks; it starts INVISIBLE and only setLyricState or notifyLyricLoaded make it
            // visible.
            lyricView?.let { lyric ->
                lyric.setTextHighLightColor(base.context?.resources?.getColor(R.color.a63) ?: -1)
                lyric.setBreakFactor(0.65f)
                lyric.setSingleLine(true)
                lyric.setTextColor(base.context?.resources?.getColor(R.color.a6d) ?: -1)
                lyric.setTextSize(18.dp)
                lyric.setCellRowMargin(14.dp)
                lyric.setCellLineSpacing(3.dp)
                lyric.setSubLyricMarginTop(3.dp)
                lyric.setScaleHighLightWord(DefaultPrefs.getInstance().isScaleHighLightWord())
                lyric.setStroke(true)
                lyric.setStrokeStyle(Color.parseColor("#000000"))
                lyric.setCellAlignMode(1)
                lyric.setPressColor(base.context?.resources?.getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color) ?: -1)
                lyric.setNewDefaultMsg("正在获取歌词")
                lyric.setDefaultMessageStyle(base.context?.resources?.getColor(R.color.a63) ?: -1)
                lyric.setDisableTouchEvent(true)
                lyric.setCanSlide(false)
                lyric.setCellLongClickEnable(false)
                lyric.setCellClickEnable(false)
                lyric.setIsBoldText(true)
                lyric.visibility = View.INVISIBLE
                // Before lyrics have loaded, a tap goes to base.onLyricClick; once they have
                // loaded, it opens the lyric page through openLyricIfNeeded.
                lyric.setOnClickListener {
                    if (!lyric.isLyricLoaded()) {
                        base.onLyricClick()
                    } else {
                        openLyricIfNeeded(true)
                    }
                }
                // Registration is paired with removeView in onDestroy; initLyric then applies
                // whatever lyric data LyricManager already holds.
                LyricManager.getInstance().addView(lyric)
                initLyric()
            }
            currentTimeView = root.findViewById(R.id.lqh)
            currentTimeView?.text = "0:00"
            totalTimeView = root.findViewById(R.id.lqi)
            totalTimeView?.text = "0:00"
            recyclerView = root.findViewById(R.id.lqc)
            // In random mode the carousel holds only three cards, taken from the service's
            // previous, current and next songs, rather than the whole queue.
            if (PlayMode.RANDOM == base.playMode) {
                val list = ArrayList<KGMusicWrapper>()
                list.add(PlaybackServiceUtil.getPreviousPlaySong())
                list.add(PlaybackServiceUtil.getCurKGMusicWrapper())
                list.add(PlaybackServiceUtil.getNextPlaySong())
                adapter = PlayerAdapter(list)
            } else {
                val wrappers = PlaybackServiceUtil.getPlayQueueWrappers()
                adapter = PlayerAdapter(wrappers?.toList() ?: ArrayList())
            }
            // isRandom is set before the adapter is attached, because getItemCount, findIndex and
            // indexForPosition all branch on it. When a cover fails to load, coverCallback
            // receives the fallback color a1i.
            adapter?.let { adapter ->
                adapter.isRandom = PlayMode.RANDOM == base.playMode
                adapter.playing = PlaybackServiceUtil.isPlaying()
                adapter.setImageLoadCallback(object : PlayerAdapter.ImageLoadCallback {
                    override fun onImageLoaded(bitmap: Bitmap?) {
                        coverCallback?.onCoverLoaded(bitmap)
                    }

                    override fun onImageLoadFailed() {
                        coverCallback?.onColorChanged(base.fragment.resources.getColor(R.color.a1i))
                    }
                })
                // The click on a card's play button is reported to the trace, then handed to
                // base.onPlayButtonClick.
                adapter.setItemClickListener(View.OnClickListener {
                    TraceReporter.report(RemixStatEvent.PLAYER_PLAY_CLICK)
                    base.onPlayButtonClick()
                })
            }
            // The list spans the full screen width, and its height is the smaller of width minus
            // 30dp and screen height minus 420dp. Example at density 3: 1080 px wide and 2340 px
            // high gives 990 against 1080, so the height is 990 px.
            recyclerView?.let { list ->
                val screenWidth = DisplayUtil.getScreenWidth(base.context)
                val width = screenWidth - 30.dp
                val layoutParams = list.layoutParams
                val maxHeight = DisplayUtil.getScreenHeight(base.context) - 420.dp
                val height = if (width > maxHeight) maxHeight else width
                layoutParams.width = screenWidth
                layoutParams.height = height
                list.layoutParams = layoutParams
                list.layoutManager = LinearLayoutManager(base.context, LinearLayoutManager.HORIZONTAL, false)
                // The snap helper makes each swipe settle on one card, and that card is read back
                // with findFirstCompletelyVisibleItemPosition here and in the play-state
                // subscriber.
                PagerSnapHelper().attachToRecyclerView(list)
                list.adapter = adapter
                // Scroll events drive song switching in onScrollStateChanged, and touches only
                // report press and release to base through onTouch.
                list.addOnScrollListener(this)
                list.setOnTouchListener(this)
            }
            playlistButton = root.findViewById<View>(R.id.lqg) as KGTransImageButton
            playlistButton?.setOnClickListener(clickListener)
            commentButton = root.findViewById<View>(R.id.ku) as KGTransImageButton
            commentButton?.setOnClickListener(clickListener)
            // Fills the waveform and both time labels from base.seekerInfo so they do not wait for
            // the first updateTime from the host.
            updateTime(base.seekerInfo)
        }
        Observable.create(Observable.OnSubscribe<Boolean> { subscriber ->
            playStateSubscriber = subscriber
        }).if__2(1000L, TimeUnit.MILLISECONDS).b(Schedulers.io()).a(AndroidSchedulers.mainThread())
                .subscribe({
                    DebugLog.d("PlayerModule", "subscribe: isPlaying?: "
                            + (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isBuffering()))
                    try {
                    val list = recyclerView
                    if (list != null) {
                        val adapter = this.adapter
                        if (adapter != null) {
                            // Buffering counts as playing, so a card does not switch to its paused
                            // style while the stream stalls.
                            val isPlaying = PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isBuffering()
                            val position = (list.layoutManager as LinearLayoutManager)
                                    .findFirstCompletelyVisibleItemPosition()
                            // The settled card is animated only when it is not at position 0 and
                            // the state differs from what the adapter last showed.
                            if (position > 0 && isPlaying != adapter.playing) {
                                if (isPlaying) {
                                    adapter.animateSelected(list.findViewHolderForAdapterPosition(position) as CViewHolder)
                                } else {
                                    adapter.animateUnselected(list.findViewHolderForAdapterPosition(position) as CViewHolder)
                                }
                            }
                            // Stored before the rebinding below, so bindItem styles the
                            // neighbouring cards from the new state.
                            playing = isPlaying
                            adapter.playing = playing
                            // Neighbouring cards are rebound so that their scale, mask and
                            // elevation follow the state. In random mode these are cards 0 and 2;
                            // otherwise position ± 1 within bounds, for example position 3 of 6
                            // rebinds 2 and 4.
                            if (adapter.itemCount > 1) {
                                if (adapter.isRandom) {
                                    adapter.notifyItemChanged(0)
                                    adapter.notifyItemChanged(2)
                                } else {
                                    val previous = position - 1
                                    if (previous >= 0) {
                                        adapter.notifyItemChanged(previous)
                                    }
                                    val next = position + 1
                                    if (next < adapter.itemCount) {
                                        adapter.notifyItemChanged(next)
                                    }
                                }
                            }
                        }
                    }
                    } catch (e: Exception) {
                        // The exception is caught inside the handler instead of reaching the empty
                        // error callback, which in RxJava would end the subscription and stop
                        // later updates.
                        e.printStackTrace()
                    }
                }, { })
    }

    /**
     * Shows state 1 (no lyric) when the load failed, LyricManager holds no data, or its words are
     * empty; otherwise state 0, which enables the view and refreshes it.
     */
    fun updateLyricState(success: Boolean, mixId: Long) {
        if (!success) {
            setLyricState(mixId, 1)
        } else {
            if (LyricManager.getInstance().lyricData == null) {
                setLyricState(mixId, 1)
            } else {
                val data = LyricManager.getInstance().lyricData
                if (LyricVideoUtils.isEmptyLyric(data.words)) {
                    setLyricState(mixId, 1)
                } else {
                    setLyricState(mixId, 0)
                }
            }
        }
    }

    /**
     * The like button shows fcl when the song is a favourite by hashValue and mixId, and fck when
     * it is not.
     */
    fun updateFavIcon(musicWrapper: KGMusicWrapper) {
        val isFavorite = FavTagHelper.isFavorite(musicWrapper.hashValue, musicWrapper.mixId)
        likeButton?.setImageResource(if (isFavorite) R.drawable.fcl else R.drawable.fck)
    }

    /**
     * Works like updateLyricState but also passes the held data to the view. With no current song,
     * nothing changes and the view stays invisible.
     */
    private fun initLyric() {
        val wrapper = PlaybackServiceUtil.getCurKGMusicWrapper()
        if (wrapper != null) {
            val manager = LyricManager.getInstance()
            if (manager.lyricData == null) {
                setLyricState(wrapper.mixId, 1)
            } else {
                lyricView?.setLyricData(manager.lyricData)
                if (LyricVideoUtils.isEmptyLyric(manager.lyricData.words)) {
                    setLyricState(wrapper.mixId, 1)
                } else {
                    setLyricState(wrapper.mixId, 0)
                }
            }
        }
    }

    /**
     * mixId is read now, but the state is applied 100 ms later through ThreadUtils.postDelayed;
     * the view is shown immediately and any pending 111 hide is cancelled.
     */
    fun notifyLyricLoaded(success: Boolean) {
        val mixId = PlaybackServiceUtil.getCurrentMixId()
        handler?.removeMessages(111)
        lyricView?.visibility = View.VISIBLE
        ThreadUtils.postDelayed(Runnable { updateLyricState(success, mixId) }, 100L)
    }

    /**
     * Progress and max are cut from SeekerInfo to Int; the debug log prints the waveform's
     * progress from before this update.
     */
    fun updateTime(seekerInfo: SeekerInfo) {
        waveView?.let {
            DebugLog.d("PlayerModule", "updateTime: progress: " + it.progress)
            it.progress = seekerInfo.progress.toInt()
            it.max = seekerInfo.max.toInt()
        }
        currentTimeView?.text = seekerInfo.currentTimeText
        totalTimeView?.text = seekerInfo.totalTimeText
    }

    /**
     * When immediate is false, the loading message is reset before the lyric view refreshes; the
     * waveform is reloaded only for a non-empty hashValueV2.
     */
    fun updateSong(musicWrapper: KGMusicWrapper, immediate: Boolean) {
        lyricView?.let {
            if (!immediate) {
                it.setNewDefaultMsg("正在获取歌词")
            }
            it.refresh()
        }
        val hashV2 = musicWrapper.hashValueV2
        if (hashV2 != null && hashV2.isNotEmpty()) {
            waveView?.loadWave(hashV2)
        }
        artistView?.text = musicWrapper.kgmusic.artistName
        // An empty track name is parsed from displayName off the main thread. The result is
        // applied only if the same mixId is still playing, and it is written back into the wrapper
        // so later calls skip parsing.
        if (musicWrapper.kgmusic.trackName.isEmpty()) {
            Observable.just(musicWrapper.kgmusic.displayName)
                    .b(Schedulers.io())
                    .map { SongNameParser.parse(it) }
                    .a(AndroidSchedulers.mainThread())
                    .subscribe({ names ->
                        val current = PlaybackServiceUtil.getCurKGMusicWrapper()
                        if (current != null && current.mixId == musicWrapper.mixId) {
                            current.kgmusic.trackName = names[1]
                            songNameView?.text = names[1]
                        }
                    }, { it.printStackTrace() })
        } else {
            songNameView?.text = musicWrapper.kgmusic.trackName
        }
        // The singer lookup runs off the main thread. Each result first clears old avatars and
        // resets the artist click to a no-op, so a song without singers leaves no stale avatars or
        // dialog; an error also drops the container's listener.
        Observable.just(musicWrapper)
                .map { wrapper ->
                    val request = SingerInfoProtocol.Request(wrapper.hashValue, wrapper.authorName, wrapper.mixId)
                    SingerInfoProtocol.requestSingers(request.hash, request.authorName, request.mixId)
                }
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .subscribe({ singers ->
                    avatarContainer?.removeAllViews()
                    artistView?.setOnClickListener { }
                    if (CollectionUtils.isNotEmpty(singers)) {
                        showSingerAvatars(singers)
                    }
                }, {
                    it.printStackTrace()
                    avatarContainer?.removeAllViews()
                    avatarContainer?.setOnClickListener(null)
                    artistView?.setOnClickListener { }
                })
        val list = recyclerView
        if (list != null) {
            val adapter = this.adapter
            if (adapter != null) {
                if (PlayMode.RANDOM != base.playMode) {
                    // In non-random mode the list is not repositioned within 2000 ms of a switch
                    // started here, so the card the user swiped to stays where it is.
                    if (lastSwitchTime == 0L || System.currentTimeMillis() - lastSwitchTime > 2000) {
                        var index = adapter.findIndex(musicWrapper)
                        // When the first song is found at position 1 after the list has already
                        // been placed, the trailing copy at itemCount - 1 is used instead.
                        // Example: with 4 songs, index 1 becomes 5, so going from the last song to
                        // the first keeps scrolling forward.
                        if (lastPosition != -1 && index == 1 && adapter.itemCount >= 3
                                && PlayMode.RANDOM != base.playMode) {
                            index = adapter.itemCount - 1
                        }
                        // Jumps without animation when the target differs from an earlier
                        // placement; on the first placement, or when the target is the same, the
                        // caller's immediate flag decides between jumping and smooth scrolling.
                        val jump = if (lastPosition != -1 && lastPosition != index) true else immediate
                        adapter.currentIndex = index
                        lastPosition = index
                        if (jump) {
                            list.scrollToPosition(index)
                        } else {
                            list.smoothScrollToPosition(index)
                        }
                    }
                } else {
                    // The random carousel always centres the current song, at 1 when the queue has
                    // more than one song and at 0 otherwise; refreshRandomQueue then rebuilds the
                    // three cards and sets these values again.
                    var index = 0
                    if (PlaybackServiceUtil.getQueueSize() > 1) {
                        index = 1
                    }
                    adapter.currentIndex = index
                    lastPosition = index
                    refreshRandomQueue()
                }
            }
        }
    }

    /**
     * Pushes the stored playing flag, not a fresh reading; the subscriber queries the service
     * itself. While playing, the push is dropped within 2000 ms of a switch started here.
     */
    fun updatePlayState() {
        DebugLog.d("PlayerModule", "updatePlayState: isPlaying?: "
                + (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isBuffering()))
        if (!playing || lastSwitchTime == 0L || System.currentTimeMillis() - lastSwitchTime > 2000) {
            DebugLog.d("PlayerModule", "updatePlayState: lastTimeSwitchSongByUser: " + lastSwitchTime
                    + " currentThreadTimeMillis: " + System.currentTimeMillis() + "  ")
            playStateSubscriber?.onNext(playing)
        }
    }

    /**
     * position is an adapter position and is mapped through indexForPosition to a queue index.
     * Unlike playNext and playPre, this reads the playing field when the job runs, not a flag
     * passed in by the caller.
     */
    fun switchSong(position: Int) {
        if (PlaybackServiceUtil.isInitialized()) {
            val subscription = Observable.create(Observable.OnSubscribe<Any> { subscriber ->
                adapter?.let { PlaybackServiceUtil.playAtIndex(it.indexForPosition(position)) }
                DebugLog.d("PlayerModule", "switchSong: $playing")
                lastSwitchTime = System.currentTimeMillis()
                if (!playing) {
                    PlaybackServiceUtil.play()
                }
                subscriber.onCompleted()
            }).b(Schedulers.io()).subscribe()
            subscriptions?.add(subscription)
        }
    }

    /**
     * Advances the queue inside a job handed Schedulers.io() and stamps lastSwitchTime. When the
     * caller says playback was stopped, it also calls play so that a swipe always starts the song.
     */
    fun playNext(isPlaying: Boolean) {
        if (PlaybackServiceUtil.isInitialized()) {
            val subscription = Observable.create(Observable.OnSubscribe<Any> { subscriber ->
                PlaybackServiceUtil.playNext(121)
                DebugLog.d("PlayerModule", "playNext: $isPlaying")
                lastSwitchTime = System.currentTimeMillis()
                if (!isPlaying) {
                    PlaybackServiceUtil.play()
                }
                subscriber.onCompleted()
            }).b(Schedulers.io()).subscribe()
            subscriptions?.add(subscription)
        }
    }

    /**
     * Mirror of playNext for the previous song, with the same play-if-stopped rule and the same
     * lastSwitchTime stamp.
     */
    fun playPre(isPlaying: Boolean) {
        if (PlaybackServiceUtil.isInitialized()) {
            val subscription = Observable.create(Observable.OnSubscribe<Any> { subscriber ->
                PlaybackServiceUtil.playPrevious(120)
                DebugLog.d("PlayerModule", "playPre: $isPlaying")
                lastSwitchTime = System.currentTimeMillis()
                if (!isPlaying) {
                    PlaybackServiceUtil.play()
                }
                subscriber.onCompleted()
            }).b(Schedulers.io()).subscribe()
            subscriptions?.add(subscription)
        }
    }

    /**
     * Rebuilds the carousel for the current mode: three cards in random mode, the whole queue with
     * wrap copies otherwise.
     */
    fun onQueueChanged() {
        if (PlayMode.RANDOM == base.playMode) {
            refreshRandomQueue()
        } else {
            refreshQueue()
        }
    }

    /**
     * isRandom is updated before the rebuild so that the counts and index mapping used by
     * notifyDataSetChanged match the new list shape.
     */
    fun onPlayModeChanged() {
        adapter?.isRandom = PlayMode.RANDOM == base.playMode
        if (PlayMode.RANDOM == base.playMode) {
            refreshRandomQueue()
        } else {
            refreshQueue()
        }
    }

    /**
     * Snapshots the cover of the card at lastPosition; returns null when the list is missing or
     * that card has no bound holder.
     */
    fun getCoverBitmap(): Bitmap? {
        val list = recyclerView
        if (list != null) {
            val holder = list.findViewHolderForAdapterPosition(lastPosition) as CViewHolder?
            if (holder != null) {
                return createBitmapFromView(holder.coverImage)
            }
        }
        return null
    }

    /**
     * The view must already be laid out, since Bitmap.createBitmap rejects a width or height of
     * zero; the bitmap is ARGB_8888 at the view's pixel size.
     */
    private fun createBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * findIndex already adds the offset of the leading copy, so index is an adapter position that
     * can go straight to scrollToPosition, currentIndex and lastPosition.
     */
    private fun refreshQueue() {
        val adapter = this.adapter
        if (adapter != null) {
            adapter.songList = PlaybackServiceUtil.getQueueWrapper().toList()
            val index = adapter.findIndex(PlaybackServiceUtil.getCurKGMusicWrapper())
            adapter.notifyDataSetChanged()
            recyclerView?.scrollToPosition(index)
            adapter.currentIndex = index
            lastPosition = index
        }
    }

    /**
     * With an empty queue nothing changes, and the adapter keeps its previous list.
     */
    private fun refreshRandomQueue() {
        val adapter = this.adapter
        if (adapter != null) {
            if (PlaybackServiceUtil.getQueueSize() > 1) {
                // random mode only shows previous, current and next song
                val list = ArrayList<KGMusicWrapper>()
                list.add(0, PlaybackServiceUtil.getPreviousPlaySong())
                list.add(1, PlaybackServiceUtil.getCurKGMusicWrapper())
                list.add(2, PlaybackServiceUtil.getNextPlaySong())
                adapter.songList = list
                adapter.notifyDataSetChanged()
                recyclerView?.scrollToPosition(1)
                lastPosition = 1
                adapter.currentIndex = 1
            } else if (PlaybackServiceUtil.getQueueSize() == 1) {
                adapter.songList = PlaybackServiceUtil.getQueueWrapper().toList()
                adapter.notifyDataSetChanged()
                recyclerView?.scrollToPosition(0)
                lastPosition = 0
                adapter.currentIndex = 0
            }
        }
    }

    /**
     * Shows up to three round 20dp avatars, skipping singers without sizable_avatar, and both the
     * avatars and the artist text open the singer dialog for the full list.
     */
    private fun showSingerAvatars(singers: List<SingerDetail>) {
        val avatarViews = ArrayList<View>()
        var count = 0
        for (detail in singers) {
            if (detail.sizable_avatar == null) {
                continue
            }
            if (count >= 3) {
                break
            }
            // {size} in the avatar URL becomes 100, and Glide shows fgz until the image loads.
            val url = detail.sizable_avatar.replace("{size}", "100")
            val avatar = CircleImageView(base.context)
            val params = FrameLayout.LayoutParams(20.dp, 20.dp)
            // Each avatar shifts 6dp further right, so with 20dp avatars the left margins are 0,
            // 6dp and 12dp and they overlap.
            params.setMargins(6.dp * count, 0, 0, 0)
            count++
            avatar.layoutParams = params
            Glide.with(base.context).load(url).placeholder(R.drawable.fgz).into(avatar)
            avatarViews.add(avatar)
        }
        // added in reverse so the first singer is drawn on top
        for (i in avatarViews.size - 1 downTo 0) {
            avatarContainer?.addView(avatarViews[i])
        }
        avatarContainer?.setOnClickListener { showSingerDialog(singers) }
        artistView?.setOnClickListener { showSingerDialog(singers) }
    }

    /**
     * Tapping a singer in the dialog needs a login, otherwise the login page opens; when logged
     * in, the Flutter singer-detail route opens full screen without a title bar, with auto-play
     * off.
     */
    private fun showSingerDialog(singers: List<SingerDetail>) {
        val listener = object : SingerBillDialog.OnSingerClickListener {
            override fun onSingerClick(singer: SingerDetail) {
                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(base.context, "其他")
                    return
                }
                val params: MutableMap<String, Any> = HashMap()
                params["art_author_id"] = singer.singerId.toString()
                params["key_is_auto_play"] = false
                params["art_page_source"] = "1"
                val bundle = Bundle()
                bundle.putBoolean(FlutterContainerFragment.KEY_HIDE_TITLE_BAR, true)
                bundle.putBoolean(FlutterContainerFragment.KEY_FULL_SCREEN, true)
                NavigationUtils.startFlutterFragment(RemixRoutes.SINGER_DETAIL, params, 0, bundle)
            }
        }
        val dialog = SingerBillDialog(base.activity, listener, singers)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Every call cancels pending 111 messages and shows the view. State 0 enables it and
     * refreshes; 1 shows the no-lyric text disabled; 2 shows a retry text enabled; any other value
     * shows the loading text disabled. mixId does not affect the result.
     */
    fun setLyricState(mixId: Long, state: Int) {
        handler?.removeMessages(111)
        lyricView?.visibility = View.VISIBLE
        if (state == 0) {
            lyricView?.let {
                it.isEnabled = true
                it.refresh()
            }
        } else if (state == 1) {
            lyricView?.setEmptyWordsAndHide("暂无歌词")
            lyricView?.isEnabled = false
        } else if (state == 2) {
            lyricView?.setFailWords("歌词获取失败，点击重试")
            lyricView?.isEnabled = true
        } else {
            lyricView?.setFailWords("正在获取歌词")
            lyricView?.isEnabled = false
        }
    }

    /**
     * Opens the lyric page only when open is true; the lyric click handler in onCreate is the only
     * caller shown.
     */
    private fun openLyricIfNeeded(open: Boolean) {
        if (open) {
            base.openLyricPage()
        }
    }

    /**
     * Undoes the lyric view registration from onCreate and cancels the switch jobs collected in
     * subscriptions.
     */
    fun onDestroy() {
        lyricView?.release()
        LyricManager.getInstance().removeView(lyricView)
        subscriptions?.unsubscribe()
    }

    /**
     * When the wrapper's music has no hash, has mixId <= 0 and the wrapper carries a file, the
     * song is looked up again in KGMusicDao by the file's mixId and fileHash before it is toggled.
     */
    private fun toggleFavorite() {
        if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragmentFrom(base.fragment, "播放")
        }
        val wrapper = PlaybackServiceUtil.getCurKGMusicWrapper()
        if (wrapper != null) {
            var music = wrapper.kgmusic
            if (music != null && TextUtils.isEmpty(music.hashValue) && music.mixId <= 0L
                    && wrapper.hasKGFile()) {
                val file = wrapper.kgFile
                music = KGMusicDao.getKGMusic(file.mixId, file.fileHash)
            }
            if (music != null) {
                val pageKey = FrameworkUtil.getCurrentFragment().pageKey
                val callback = PlaybackHelper.createFavoriteCallback()
                val request = FavTagHelper.FavRequest(pageKey, music, "d", callback)
                // The icon is refreshed right after toggleFavorite is called, from whatever
                // FavTagHelper.isFavorite reports at that moment.
                FavTagHelper.getInstance().toggleFavorite(request.pageKey, request.music, request.source, request.callback)
                updateFavIcon(wrapper)
            }
        }
    }

    /**
     * Maps the adapter position through getItem, so the copy cards at either end count as the
     * songs they repeat.
     */
    fun isCurrentSong(position: Int): Boolean {
        val adapter = this.adapter
        return adapter != null && adapter.getItem(position).mixId == PlaybackServiceUtil.getCurrentMixId()
    }

    /**
     * Runs only when scrolling stops. A settled card that differs from lastPosition and is not
     * already playing starts a switch: one step right calls playNext, one step left calls playPre,
     * any other move calls switchSong.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        DebugLog.d("PlayerModule", "onScrollStateChanged: newState: $newState")
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.layoutManager is LinearLayoutManager) {
            val position = (recyclerView.layoutManager as LinearLayoutManager)
                    .findFirstCompletelyVisibleItemPosition()
            if (position < 0) {
                return
            }
            DebugLog.d("PlayerModule", "onScrollStateChanged: index: $position")
            adapter?.currentIndex = position
            if (lastPosition != position && !isCurrentSong(position)) {
                if (lastPosition == position - 1) {
                    playNext(PlaybackServiceUtil.isPlaying())
                } else if (lastPosition == position + 1) {
                    playPre(PlaybackServiceUtil.isPlaying())
                } else {
                    switchSong(position)
                }
                lastPosition = position
                val holder = recyclerView.findViewHolderForAdapterPosition(lastPosition) as CViewHolder?
                if (holder != null) {
                    // With more than one card, the background is updated right away from the new
                    // card's holder: onCoverLoaded(null) if its cover is loaded, the a1i color if
                    // it failed, and nothing while it is still loading.
                    if (adapter!!.itemCount > 1) {
                        if (holder.loaded) {
                            coverCallback?.onCoverLoaded(null)
                        } else if (holder.failed) {
                            coverCallback?.onColorChanged(base.fragment.resources.getColor(R.color.a1i))
                        }
                    }
                }
            }
        }
        // In loop mode with more than one song, landing on a copy card jumps to the real card it
        // repeats. Example with 4 songs (6 cards): position 0 jumps to 4, the real last song, and
        // position 5 jumps to 1.
        val adapter = this.adapter
        if (adapter != null && adapter.songList.size > 1 && newState == RecyclerView.SCROLL_STATE_IDLE
                && recyclerView.layoutManager is LinearLayoutManager && PlayMode.RANDOM != base.playMode) {
            val position = (recyclerView.layoutManager as LinearLayoutManager)
                    .findFirstCompletelyVisibleItemPosition()
            DebugLog.d("PlayerModule", "onScrollStateChanged: $position")
            // the first and last items are copies used for endless looping
            if (position == 0) {
                recyclerView.scrollToPosition(adapter.songList.size)
            } else if (position == adapter.itemCount - 1) {
                recyclerView.scrollToPosition(1)
            }
        }
    }

    override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
        super.onScrolled(view, dx, dy)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN && MotionEvent.ACTION_MOVE != event.action) {
            if (MotionEvent.ACTION_UP == event.action || MotionEvent.ACTION_CANCEL == event.action) {
                base.setTouchReleased(true)
            }
        } else {
            base.setTouchReleased(false)
        }
        return false
    }

    /**
     * Comment and like are blocked in young mode with a toast. The comment screen receives the
     * background color when base has one, the current play time and the current song.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ku -> {
                if (YoungModeManager.isYoungMode()) {
                    ToastUtils.show(KGApplication.getContext(), "青少年模式下不可使用该功能。")
                    return
                }
                val bundle = Bundle()
                val backgroundColor = base.backgroundColor
                if (backgroundColor != null) {
                    bundle.putInt("backgroundColor", backgroundColor)
                }
                bundle.putLong("time", base.seekerInfo.currentTime)
                val current = PlaybackServiceUtil.getCurKGMusicWrapper()
                if (current != null) {
                    bundle.putParcelable("music", current)
                }
                FrameworkUtil.startFragment(RemixCommentFragment::class.java, bundle, false)
            }
            com.zaltatro.common.R.id.remix_player_like -> {
                if (YoungModeManager.isYoungMode()) {
                    ToastUtils.show(KGApplication.getContext(), "青少年模式下不可使用该功能。")
                    return
                }
                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(base.context, "收藏")
                    return
                }
                // The like or unlike event is chosen from the favourite state before the toggle
                // runs.
                if (FavTagHelper.isFavorite(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentMixId())) {
                    TraceReporter.report(RemixStatEvent.PLAYER_UNLIKE, "2")
                } else {
                    TraceReporter.report(RemixStatEvent.PLAYER_LIKE, "2")
                }
                // Repeated taps go through Debouncer, so the trace above is reported on every tap
                // but toggleFavorite runs only through the debounced call.
                Debouncer.debounce { toggleFavorite() }
            }
            R.id.lqa -> base.onCloseClick()
            R.id.lqb -> {
                DataReporter.trace(RemixTraceTask(RemixStatEvent.PLAYER_SHARE))
                base.onShareClick()
            }
            R.id.lqg -> {
                // The playlist trace carries the current mixId and hash before base shows the play
                // queue.
                val task = RemixTraceTask(RemixStatEvent.PLAYER_PLAYLIST)
                task.mixsongid = PlaybackServiceUtil.getCurrentMixId().toString()
                task.hash = PlaybackServiceUtil.getHashvalue()
                DataReporter.trace(task)
                base.showPlayQueue()
            }
            else -> {
            }
        }
    }

    fun onResume() {}

    fun onPause() {}

    /**
     * Backs the carousel. In random mode it shows up to three cards, one for each list entry.
     * Otherwise a list of n > 1 songs is shown as n + 2 cards, with a copy of the last song in
     * front and a copy of the first at the end, so the list appears to loop.
     */
    class PlayerAdapter(var songList: List<KGMusicWrapper>) : RecyclerView.Adapter<CViewHolder>() {
        private val scaleInactive = 0.7f
        /**
         * Adapter position of the card treated as current; only that card's image load is reported
         * to ImageLoadCallback.
         */
        var currentIndex = -1
        private var imageLoadCallback: ImageLoadCallback? = null
        private var itemClickListener: View.OnClickListener? = null
        /**
         * Adapter-wide play state used by bindItem to style every card; the play-state subscriber
         * sets it, and a play-button tap flips it.
         */
        var playing: Boolean = false
        var isRandom = false

        interface ImageLoadCallback {
            fun onImageLoaded(bitmap: Bitmap?)
            fun onImageLoadFailed()
        }

        /**
         * Over 300 ms, brings the card to full scale, fades out its mask and play button, and
         * raises the card elevation to 10dp, all together.
         */
        fun animateSelected(holder: CViewHolder) {

            val scaleUpAnimator = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1.0f)
            val scaleYUpAnimator = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1.0f)
            val maskFadeOut = ObjectAnimator.ofFloat(holder.coverMask, "alpha", 0.0f)
            val playBtnFadeOut = ObjectAnimator.ofFloat(holder.playButton, "alpha", 0.0f)
            val shadowIn = ObjectAnimator.ofFloat(holder.cardView, "cardElevation", 10.dp.toFloat())

            val animatorSet = AnimatorSet()
            animatorSet.duration = 300
            animatorSet.playTogether(scaleUpAnimator, scaleYUpAnimator,
                    maskFadeOut, playBtnFadeOut, shadowIn)
            animatorSet.start()
        }

        /**
         * Reverse of animateSelected: shrinks the card to scaleInactive, fades the mask and play
         * button in, and drops the elevation to 0.
         */
        fun animateUnselected(holder: CViewHolder) {
            val scaleDownAnimator = ObjectAnimator.ofFloat(holder.itemView, "scaleX", scaleInactive)
            val scaleYDownAnimator = ObjectAnimator.ofFloat(holder.itemView, "scaleY", scaleInactive)
            val maskFadeIn = ObjectAnimator.ofFloat(holder.coverMask, "alpha", 1.0f)
            val playBtnFadeIn = ObjectAnimator.ofFloat(holder.playButton, "alpha", 1.0f)
            val shadowOut = ObjectAnimator.ofFloat(holder.cardView, "cardElevation", 0f)

            val animatorSet = AnimatorSet()
            animatorSet.duration = 300
            animatorSet.playTogether(scaleDownAnimator, scaleYDownAnimator, maskFadeIn, playBtnFadeIn,
                    shadowOut)
            animatorSet.start()
        }

        fun setItemClickListener(onclickListener: View.OnClickListener) {
            itemClickListener = onclickListener
        }

        fun setImageLoadCallback(onCurrentImageLoaded: ImageLoadCallback) {
            imageLoadCallback = onCurrentImageLoaded
        }

        override fun onBindViewHolder(holder: CViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CViewHolder {
            return createHolder(viewGroup, viewType)
        }

        fun createHolder(viewGroup: ViewGroup, viewType: Int): CViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.ca9, viewGroup, false)
            return CViewHolder(view)
        }

        /**
         * Linear search by mixId. In loop mode with more than one song it adds 1 for the leading
         * copy, so a song at list index 2 is at position 3, and a miss gives 0 instead of -1.
         */
        fun findIndex(music: KGMusicWrapper): Int {
            var index = -1
            for (i in songList.indices) {
                if (songList[i].mixId == music.mixId) {
                    index = i
                    break
                }
            }
            if (isRandom) return index
            return if (songList.size > 1) index + 1 else index
        }

        /**
         * Goes through indexForPosition, so the copy positions return the songs they repeat.
         */
        fun getItem(position: Int): KGMusicWrapper {
            return songList.get(indexForPosition(position))
        }

        // in loop mode, position 0 and size + 1 are copies of the last and first song
        fun indexForPosition(position: Int): Int {
            if (isRandom) {
                return position
            } else if (songList.size <= 1) {
                return position
            } else if (position == 0) {
                return songList.lastIndex
            } else if (position == songList.size + 1) {
                return 0
            } else {
                return position - 1
            }
        }

        /**
         * loaded and failed are reset first because holders are recycled, so stale flags would
         * otherwise mislead onScrollStateChanged.
         */
        fun bindItem(holder: CViewHolder, position: Int) {
            holder.loaded = false
            holder.failed = false
            // Same mapping as indexForPosition: with 4 songs, position 0 reads index 3, position 5
            // reads index 0, and positions 1 to 4 read indexes 0 to 3.
            val index = if (isRandom) {
                position
            } else if (songList.size <= 1) {
                position
            } else if (position == 0) {
                songList.size - 1
            } else if (position == songList.size + 1) {
                0
            } else {
                position - 1
            }
            // A null cover URL becomes an empty string, so Glide gets a request and the
            // placeholder fdj shows; {size} is replaced with 480.
            var url = songList[index].coverUrl
            if (url == null) {
                url = ""
            }
            Glide.with(holder.itemView.context)
                    .load(url.replace("{size}", "480"))
                    .asBitmap()
                    .placeholder(R.drawable.fdj)
                    .into(object : com.bumptech.glide.f.b.k<View, Bitmap>(holder.coverImage) {
                        // Shows the loaded bitmap and marks the holder as loaded; only the card at
                        // currentIndex forwards the bitmap to the module's cover callback.
                        override fun a(resource: Bitmap?, glideAnimation: com.bumptech.glide.f.a.c_2<in Bitmap>?) {
                            holder.coverImage.setImageBitmap(resource)
                            holder.loaded = true
                            if (currentIndex == position) {
                                imageLoadCallback?.onImageLoaded(resource)
                            }
                        }

                        // Marks the holder as failed and shows fdj; only the current card reports
                        // the failure, and the module then falls back to the a1i color.
                        override fun a(e: Exception?, errorDrawable: Drawable?) {
                            holder.failed = true
                            holder.coverImage.setImageResource(R.drawable.fdj)
                            if (currentIndex == position) {
                                imageLoadCallback?.onImageLoadFailed()
                            }
                            super.a(e, errorDrawable)
                        }

                        // Shows the placeholder drawable on the cover image when one is given.
                        override fun b(placeholder: Drawable?) {
                            super.b(placeholder)
                            if (placeholder != null) {
                                holder.coverImage.setImageDrawable(placeholder)
                            }
                        }
                    })
            // Static version of the end state of the two animations, so a rebound card matches the
            // play state without animating. Here the elevation is 8 px, while animateSelected uses
            // 10dp.
            if (playing) {
                holder.cardView.cardElevation = 8f
                holder.itemView.scaleX = 1f
                holder.itemView.scaleY = 1f
                holder.coverMask.alpha = 0f
                holder.playButton.alpha = 0f
            } else {
                holder.cardView.cardElevation = 0f
                holder.itemView.scaleX = scaleInactive
                holder.itemView.scaleY = scaleInactive
                holder.coverMask.alpha = 1f
                holder.playButton.alpha = 1f
            }
            // The tap first reaches the module's listener, then animates only this card and flips
            // the shared flag; other cards pick up the change when they are next rebound.
            holder.playButton.setOnClickListener {
                itemClickListener?.onClick(it)

                if (playing) {
                    animateUnselected(holder)
                } else {
                    animateSelected(holder)
                }
                playing = !playing
            }
        }

        /**
         * Random mode reports 1 for a single song and 3 otherwise; loop mode reports 0, 1, or size
         * + 2 for the wrap copies.
         */
        override fun getItemCount(): Int {
            if (isRandom) {
                if (songList.size == 1) {
                    return 1;
                }
                return 3;
            } else if (songList.size == 1) {
                return 1
            } else if (songList.size > 1) {
                return songList.size + 2
            } else {
                return songList.size
            }
        }

    }

    /**
     * Looks up the card, cover, mask and play button once from the ca9 layout; the two flags
     * record the outcome of the latest cover load for this binding.
     */
    class CViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val cardView: CardView = root.findViewById(R.id.lqj)
        val coverImage: KGCornerImageView = root.findViewById(R.id.lqk)
        val coverMask: KGCornerImageView = root.findViewById(R.id.lql)
        val playButton: KGTransImageButton = root.findViewById(R.id.lqm)
        var failed = false
        var loaded = false
    }

    /**
     * Receives the current card's cover, where onCoverLoaded may get null when the cover is
     * already on screen, or a fallback color when the cover failed to load.
     */
    interface CoverCallback {
        fun onCoverLoaded(bitmap: Bitmap?)
        fun onColorChanged(color: Int?)
    }
}
