/*
 * Hosts the normal music player page as a child fragment: on view creation it binds the player,
 * lyric, palette, queue and more-options modules, registers with EventBus and a broadcast
 * receiver, and loads the story view and current song. A self-rescheduling handler polls the
 * playback service about once a second on an IO thread, builds a SeekerInfo and hands it to the
 * player and lyric modules on the main thread. Broadcasts and EventBus events are routed to
 * refresh methods that update song info, lyric state, play mode and layout height. Lyric loading
 * searches for candidates on IO, downloads the first one through LyricLoader, reports timing to
 * ApmReporter and feeds the data to LyricManager. Listeners added in onViewCreated are removed in
 * onDestroyView, while Rx subscriptions and modules are torn down in onDestroy.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zaltatro.android.app.KGApplication
import com.zaltatro.android.app.player.sv.PlayStateLocker
import com.zaltatro.android.app.remixflutter.RemixStatEvent
import com.zaltatro.android.app.remixflutter.bridge2.Debouncer
import com.zaltatro.android.app.remixflutter.comment.BooleanHolder
import com.zaltatro.android.app.remixflutter.comment.PairHolder
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask
import com.zaltatro.android.app.remixflutter.datacenter.statistics.ApmReporter
import com.zaltatro.android.app.remixflutter.view.RemixScroller
import com.zaltatro.android.app.remixflutter.view.Size
import com.zaltatro.android.app.remixflutter.view.player_fragment.background.FullLyricModule
import com.zaltatro.android.app.remixflutter.view.player_fragment.background.PaletteColorAnimator
import com.zaltatro.android.app.remixflutter.view.player_fragment.background.PlayerModule
import com.zaltatro.android.app.remixflutter.view.player_fragment.background.PlayerMoreController
import com.zaltatro.android.app.remixflutter.view.player_fragment.background.PlayerView
import com.zaltatro.android.app.remixflutter.view.player_fragment.background.RemixQueueController
import com.zaltatro.android.app.remixflutter.view.story.StoryLoadEvent
import com.zaltatro.android.app.remixflutter.view.story.StoryMarker
import com.zaltatro.android.app.remixflutter.view.story.view.PlayerStoryView
import com.zaltatro.android.common.activity.AbsBaseFragment
import com.zaltatro.android.common.subscription.SubscriptionManager
import com.zaltatro.android.common.delegate.DelegateFragment
import com.zaltatro.android.common.entity.KGSong
import com.zaltatro.android.lyric.LyricRefreshHandle
import com.zaltatro.android.lyric.control.LyricLoader
import com.zaltatro.android.remix.R
import com.zaltatro.common.base.AbsFrameworkFragment
import com.zaltatro.common.broadcast.BroadcastUtil
import com.zaltatro.common.environment.UserPrefs
import com.zaltatro.common.player.base.PlayMode
import com.zaltatro.common.prefs.CommonSettingPrefs
import com.zaltatro.common.utils.DateUtils
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.ToastUtils
import com.zaltatro.datacollect.DataReporter
import com.zaltatro.framework.lyric.LyricManager
import com.zaltatro.framework.lyric.LyricInfo
import com.zaltatro.framework.lyric.apm.LyricDownloadApmInfo
import com.zaltatro.framework.lyric.search.LyricMoreOptionBean
import com.zaltatro.framework.lyric.search.LyricSearcher
import com.zaltatro.framework.service.util.PlaybackServiceUtil
import de.greenrobot.event.EventBus
import exceptions.CodeException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler

/**
 * 常规播放器页，作为子 Fragment 显示
 */
class RemixNormalPlayerPageFragment : DelegateFragment(), PlayerView {
    companion object {
        private const val TAG = "RemixNormalPlayerPageFragment"
    }

    /**
     * Created in onCreate and collects the lyric-loading subscriptions so onDestroy can clear
     * them.
     */
    private var subscriptionManager: SubscriptionManager? = null
    /**
     * Created lazily inside the IO-thread lyric observable on the first load and reused by later
     * loads.
     */
    private var lyricLoader: LyricLoader? = null
    private var finishRequested = false
    /**
     * Incremented by each loadLyric call; reset to 0 by updateCurrentSong and by a failed load
     * that sees the value 2.
     */
    private var retryCount = 0
    /**
     * When non-zero and different from the current mix id, getSeekerInfo reports both position and
     * duration as 0.
     */
    private var needCurPlaying: Long = 0
    /**
     * Wall-clock start of the current lyric load, used to compute the elapsed milliseconds sent to
     * ApmReporter; reset to 0 after each report.
     */
    private var lyricStartTime: Long = 0
    /**
     * Mirrors the last value passed to adjustPlayerLayoutParams, even when the container is not
     * bound yet.
     */
    private var playerExpanded = false


    //播放器整体
    private var playerContainer: ConstraintLayout? = null
    //模式
    private var playMode: PlayMode? = null

    //故事
    private var storyView: PlayerStoryView? = null

    /**
     * Values last computed by getSeekerInfo; it writes them on the IO thread during polling.
     */
    private var cachedDuration: Long = 0
    private var lastPosition: Long = 0

    /**
     * Holds the fragment weakly; message 1 drives the roughly once-a-second progress poll started
     * in onResume.
     */
    private val handler = FragmentHandler(this)

    /**
     * Each module receives this fragment as its PlayerView and binds its views in onViewCreated,
     * not at construction, because no view exists yet.
     */
    private val playerModule = PlayerModule(this)
    private val lyricModule = FullLyricModule(this)
    private val queueController = RemixQueueController(this)
    private val moreController = PlayerMoreController(this)
    private val paletteAnimator = PaletteColorAnimator(this)
    private var rootView: View? = null
    /**
     * Kept so onDestroyView can unregister the same instance it registered.
     */
    private var playStateReceiver: PlayStateReceiver? = null
    //滚动布局
    private var scroller: RemixScroller? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than with the view so the manager lives for the whole fragment and
        // is cleared in onDestroy.
        subscriptionManager = SubscriptionManager.newInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView; EventBus dispatches to the onEventMainThread
        // overloads below by parameter type (PairHolder, Size, StoryLoadEvent, StoryMarker,
        // BooleanHolder) on the main thread.
        EventBus.getDefault().register(this)
        //播放模式
        playMode = PlaybackServiceUtil.getPlayMode()


        // Assigned before the modules bind, so getCoverView, which returns rootView, is non-null
        // while they do.
        rootView = view
        playerModule.bindViews()
        lyricModule.bindViews()
        paletteAnimator.bindViews()
        queueController.bindViews()
        moreController.bindViews()

        playerModule.setupPalette(object : PlayerModule.CoverCallback {
            override fun onCoverLoaded(bitmap: Bitmap?) {
                // Background animation goes through Debouncer with an 800 ms delay; a null bitmap
                // falls back to playerModule.cover.
                Debouncer.debounce(800L) {
                    paletteAnimator.animateBackground(bitmap ?: playerModule.cover)
                }
            }

            // On failure the given color, possibly null, is applied directly without the delay.
            override fun onCoverFailed(color: Int?) {
                paletteAnimator.applyBackgroundColor(color)
            }
        })
        //首次显示播放器时展示提示
        showHintIfNeeded()
        //绑定控件

        bindViews(view)

        setupPlaceholder()
        registerReceiver()

        // Starts collapsed (content height, scrolling off) until a StoryLoadEvent reports the
        // story as expanded.
        adjustPlayerLayoutParams(false)
        loadStory()
        // Only this call passes initialize = true; the meta-change broadcast uses the default
        // false.
        updateCurrentSong(true)

        reportPlayerShown()


    }

    /**
     * Shows the hint layout until the setting records it as seen; while it is visible, sliding of
     * the parent is disabled, and a tap hides it, re-enables sliding and stores the flag so later
     * calls skip it.
     */
    private fun showHintIfNeeded() {
        val hintLayout = findViewById(R.id.lr2)
        val preferenceManager = CommonSettingPrefs.getInstance()
        if (!preferenceManager.isPlayerHintShown()) {
            hintLayout.visibility = View.VISIBLE
            setSeekable(false)
            hintLayout.setOnClickListener(View.OnClickListener { v: View? ->
                hintLayout.visibility = View.GONE
                setSeekable(true)
                val preferenceManager = CommonSettingPrefs.getInstance()
                preferenceManager.setPlayerHintShown(true)
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cae, container, false)
    }

    /**
     * Applies status-bar padding to two header views, then finds the player container and the
     * scroller and installs the snapping listener.
     */
    private fun bindViews(view: View) {
        DisplayUtils.setStatusBarPadding(findViewById(R.id.lq_), context, 0)
        DisplayUtils.setStatusBarPadding(findViewById(R.id.lpz), context, 0)

        playerContainer = view.findViewById<ConstraintLayout?>(R.id.lpn)

        scroller = view.findViewById<RemixScroller?>(R.id.lpm)

        scroller?.apply {
            setScollViewListener(SnapScrollListener(this))
        }
    }


    private fun loadStory() {
        // The cast and the !! require lpx to be a PlayerStoryView; otherwise view creation throws.
        storyView = findViewById(R.id.lpx) as PlayerStoryView
        storyView!!.init(PlaybackServiceUtil.getCurKGMusicWrapper())
    }

    /**
     * Snaps the scroller to an end after each scroll gesture: an upward scroll goes to the bottom,
     * any other goes to the top; posting defers the jump until the current scroll pass is done.
     */
    private class SnapScrollListener(private val scroller: RemixScroller) :
        RemixScroller.ScrollListener {
        override fun onScrollEnd(isUpScroll: Boolean) {
            DebugLog.d("lmf_scroller", "isUpScroll : $isUpScroll")
            if (isUpScroll) {
                scroller.post {
                    scroller.fullScroll(View.FOCUS_DOWN)
                }
            } else {
                scroller.post {
                    scroller.fullScroll(View.FOCUS_UP)
                }
            }
        }
    }

    /**
     * Linear scan of the playback queue for the first wrapper whose mix id matches; returns -1
     * when none does, including on an empty queue.
     */
    private fun findQueueIndex(id: Long): Int {
        val wrappers = PlaybackServiceUtil.getQueueWrapper()
        for (i in wrappers.indices) {
            val wrapper = wrappers[i]
            if (id == wrapper.getMixId()) {
                return i
            }
        }
        return -1
    }

    /**
     * Switches playback to the queue index, then completes without emitting any item.
     */
    private class SeekOnSubscribe(private val index: Int) : Observable.OnSubscribe<Any?> {
        override fun call(subscriber: Subscriber<in Any?>) {
            PlaybackServiceUtil.playQueueIndex(index)
            subscriber.onCompleted()
        }
    }

    /**
     * The holder carries a mix id in longValue and a time in seconds in intValue; the queue switch
     * runs on an IO thread and the seek follows 2000 ms later. Example: id found at index 3 with
     * intValue 75 plays index 3, then seeks to 75000 ms. An id not in the queue does nothing.
     */
    fun onEventMainThread(holder: PairHolder) {
        val idx = findQueueIndex(holder.longValue)
        if (idx >= 0) {
            Observable.create(SeekOnSubscribe(idx))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe()

            handler.postDelayed(CommentSeekRunnable(holder), 2000)
        }
    }

    /**
     * Shows loading state 3, then on an IO thread searches for lyric candidates for the current
     * song and downloads the first; the result, or null on any failure, is handled on the main
     * thread, which sets state 0 on success and 1 otherwise.
     */
    override fun loadLyric() {
        val currentSecondId = PlaybackServiceUtil.getCurrentMixId()
        playerModule.showLoadingOnly(currentSecondId, 3)

        // Counted before the load so the failure branch below can react to the second attempt.
        retryCount++
        val curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper()
        lyricStartTime = System.currentTimeMillis()
        // Each early return and each loader callback except onUpdated emits one value, a LyricInfo
        // or null, then completes, so the main-thread handler sees a single result.
        Observable.create(Observable.OnSubscribe<LyricInfo?> { kVar ->
            if (curKGMusicWrapper == null) {
                kVar.onNext(null)
                kVar.onCompleted()
                return@OnSubscribe
            }
            // The search query is "singer - song", plus hash, duration and mix id for matching.
            val loader = LyricSearcher(
                curKGMusicWrapper.getSingerName() + " - " + curKGMusicWrapper.getSongName(),
                curKGMusicWrapper.getHash(),
                curKGMusicWrapper.getDuration(),
                curKGMusicWrapper.getMixId()
            )
            val beanList =
                loader.search(false)
            // A download exception during the search is reported as E1/01 with the elapsed time,
            // then treated as no lyric.
            if (loader.hasDownloadException()) {
                if (DebugLog.isDebug) {
                    DebugLog.d("lmf", "ismDownloadException")
                }
                ApmReporter.reportFail(
                    ApmReporter.TYPE_LYRIC,
                    "E1",
                    "01",
                    "",
                    System.currentTimeMillis() - lyricStartTime
                )
                lyricStartTime = 0
                kVar.onNext(null)
                kVar.onCompleted()
                return@OnSubscribe
            }
            // An empty candidate list or a null first entry ends the load with null; only
            // beanList[0] is ever used.
            if (beanList.size == 0) {
                if (DebugLog.isDebug) {
                    DebugLog.d("lmf", "tempData.size() == 0")
                }
                kVar.onNext(null)
                kVar.onCompleted()
                return@OnSubscribe
            }
            val bean = beanList[0]
            if (bean == null) {
                if (DebugLog.isDebug) {
                    DebugLog.d("lmf", "LyricMoreOptionBean == null")
                }
                kVar.onNext(null)
                kVar.onCompleted()
                return@OnSubscribe
            }
            // Builds a KGSong from the current wrapper for LyricLoader; toInt keeps only the low
            // 32 bits of the album id.
            val song = KGSong("")
            song.setAlbumId(curKGMusicWrapper.getAlbumId().toInt())
            song.setDisplayName(curKGMusicWrapper.getDisplayName())
            song.setDuration(curKGMusicWrapper.getDuration())
            song.setHashValue(curKGMusicWrapper.getHash())
            if (lyricLoader == null) {
                lyricLoader = LyricLoader()
            }
            if (DebugLog.isDebug) {
                DebugLog.d("lmf", "run: loadLyric")
            }
            lyricLoader?.loadLyric(
                bean.getKey(), bean.getSource(), bean.getId().toString() + "", bean.getFormat(),
                bean.getHash(), bean.getDuration(),
                song,
                false,
                object : LyricLoader.Callback {
                    override fun onLoaded(
                        k2: LyricInfo?,
                        lyricMoreOptionBean: LyricMoreOptionBean
                    ) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("lmf", "loadLyric onLoaded")
                        }
                        // Success requires a non-null result without hasError; only then is a
                        // success timing reported.
                        if (k2 != null && !k2.hasError) {
                            kVar.onNext(k2)
                            kVar.onCompleted()
                            ApmReporter.reportSuccess(
                                ApmReporter.TYPE_LYRIC,
                                System.currentTimeMillis() - lyricStartTime
                            )
                            lyricStartTime = 0
                        } else {
                            kVar.onNext(null)
                            kVar.onCompleted()
                            // A null result is reported with error code 0.
                            val e: Int = k2?.errorCode ?: 0
                            ApmReporter.reportFail(
                                ApmReporter.TYPE_LYRIC, "E1", "02",
                                e.toString(), System.currentTimeMillis() - lyricStartTime
                            )
                            lyricStartTime = 0
                        }
                    }

                    // Updates after the first load are ignored and emit nothing.
                    override fun onUpdated(
                        kGLyric: LyricInfo,
                        lyricMoreOptionBean: LyricMoreOptionBean
                    ) = Unit

                    override fun onError(e: Exception, lyricDownloadApmInfo: LyricDownloadApmInfo) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("lmf", "loadLyric onError")
                        }
                        kVar.onNext(null)
                        kVar.onCompleted()
                        // Errors that are not a CodeException still emit null but send no APM
                        // report and leave lyricStartTime unchanged.
                        if (e is CodeException) {
                            val code = e.errorCode
                            ApmReporter.reportFail(
                                ApmReporter.TYPE_LYRIC,
                                "E1",
                                "02",
                                code.toString(),
                                System.currentTimeMillis() - lyricStartTime
                            )
                            lyricStartTime = 0
                        }
                    }

                    override fun onParseError(lyricDownloadApmInfo: LyricDownloadApmInfo?) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("lmf", "loadLyric onParseError")
                        }
                        kVar.onNext(null)
                        kVar.onCompleted()
                        // Parse failures are reported as E4, with the error info or an empty
                        // string when no APM info is given.
                        ApmReporter.reportFail(
                            ApmReporter.TYPE_LYRIC, "E4", "02",
                            if (lyricDownloadApmInfo != null) lyricDownloadApmInfo.getErrorInfo() else "",
                            System.currentTimeMillis() - lyricStartTime
                        )
                        lyricStartTime = 0
                    }
                })
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action1<LyricInfo?> {
                    // Runs on the main thread: lyric data goes to LyricManager, which is
                    // positioned at the current playback time before refresh starts.
                    if (it != null) {
                        val instance = LyricManager.getInstance()
                        instance.setLyricData(it.lyricData)
                        instance.setPosition(PlaybackServiceUtil.getCurrentPosition())
                        instance.startRefresh()
                        playerModule.showLoadingOnly(currentSecondId, 0)
                    } else if (retryCount == 2) {
                        retryCount = 0
                        playerModule.showLoadingOnly(currentSecondId, 1)
                    } else {
                        playerModule.showLoadingOnly(currentSecondId, 1)
                    }
                }, Action1<Throwable> {
                    playerModule.showLoadingOnly(currentSecondId, 1)
                }
            )
            .run {
                // Added so onDestroy can clear a load still in flight.
                subscriptionManager?.add(this)
            }
    }

    //通知关闭
    override fun release() {
        // Recorded before finish() closes the page.
        finishRequested = true
        finish()
    }

    override fun getPageIndex(): Int? {
        // Returns the palette animator's current color as the page index value.
        return paletteAnimator.getCurrentColor()
    }

    /**
     * Expanded sets the container to 98% of screen height and enables scrolling; collapsed uses
     * the content height and disables it. Example: a 2000 px screen gives 1960 px. The cast
     * requires the container's parent to be a LinearLayout, and nothing is resized while the
     * container is unbound.
     */
    private fun adjustPlayerLayoutParams(enableScroll: Boolean){
        if(DebugLog.isDebug){
            DebugLog.d("PlayerStoryView","adjustPlayerLayoutParams : $enableScroll")
        }
        playerExpanded = enableScroll
        val container = playerContainer ?: return
        if (enableScroll) {
            (container.layoutParams as LinearLayout.LayoutParams).let {
                it.height = (DisplayUtils.getScreenHeight() * 0.98).toInt()
                container.layoutParams = it
            }
            scroller?.setCanScroll(true)
        } else {
            (container.layoutParams as LinearLayout.LayoutParams).let {
                it.height = DisplayUtils.getContentHeight(KGApplication.getContext())
                container.layoutParams = it
            }
            scroller?.setCanScroll(false)
        }
    }

    /**
     * Registers for nine actions (play state, queue reload, meta change, cloud music events, lyric
     * load start, success and failure, next song); PlayStateReceiver maps each one to a method.
     */
    private fun registerReceiver() {
        val receiver = PlayStateReceiver(this).also {
            playStateReceiver = it
        }
        val filter = IntentFilter()
        filter.addAction("com.zaltatro.android.music.playstatechanged")
        filter.addAction("com.zaltatro.android.music.reload_queue_change")
        filter.addAction("com.zaltatro.android.music.metachanged")
        filter.addAction("android.intent.action.cloudmusic.success")
        filter.addAction("com.zaltatro.android.cloud_music_delete_success")
        filter.addAction("com.zaltatro.android.music.lyrstartload")
        filter.addAction("com.zaltatro.android.music.lyrloadsuccess")
        filter.addAction("com.zaltatro.android.music.lyrloadfail")
        filter.addAction("com.zaltatro.android.music.nextsong")
        BroadcastUtil.registerReceiver(receiver, filter)
    }

    override fun onResume() {
        super.onResume()
        refreshControllers()
        playerModule.setResume()
        moreController.resume()
        queueController.refreshTitle()

        lyricModule.resume()
        // Removing pending ticks before posting keeps a single polling chain when the fragment
        // resumes more than once.
        handler.removeMessages(1)
        handler.obtainMessage(1).sendToTarget()

    }


    /**
     * Holds the fragment weakly so pending poll messages do not keep a destroyed page in memory.
     */
    private class FragmentHandler(fragment: RemixNormalPlayerPageFragment) : SafeHandler() {
        private val fragmentRef: WeakReference<RemixNormalPlayerPageFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            // Dropping the message here also ends the polling chain, since the next tick is only
            // scheduled after a successful update.
            if (fragment == null || !fragment.isAlive()) return

            if (msg.what == 1) {
                // getSeekerInfo runs on an IO thread and the result is applied on the main thread;
                // the next tick is then scheduled 1000 ms after the apply, so the period is one
                // second plus the IO latency.
                Observable.just(msg)
                    .map(MessageToStateMapper(fragment))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<SeekerInfo> {
                        fragment.applySeekerInfo(it)
                        val startTime = SystemClock.uptimeMillis()
                        removeMessages(1)
                        sendEmptyMessageAtTime(1, startTime + 1000)
                    })
            }
        }

        /**
         * Ignores the message itself and only asks the fragment for fresh seeker data.
         */
        private class MessageToStateMapper(
            private val fragment: RemixNormalPlayerPageFragment
        ) : Func1<Message, SeekerInfo> {
            override fun call(message: Message): SeekerInfo {
                return fragment.getSeekerInfo()
            }
        }

        companion object {

        }
    }

    /**
     * Sends the same snapshot to both modules so the progress bar and the lyric position agree.
     */
    private fun applySeekerInfo(info: SeekerInfo) {
        playerModule.applySeekerInfo(info)
        lyricModule.applySeekerInfo(info)
    }

    /**
     * Seeks to the given position; when paused at or past the end it steps back 5000 ms from the
     * duration. Example: duration 200000, position 200500, paused gives a seek to 195000. Lyric
     * state is then reset and refreshed so the highlighted line follows the new position.
     */
    override fun updatePlayStatus(position: Int, play: Boolean) {
        if (!PlaybackServiceUtil.isInitialized()) return
        var seekTo = position
        if (!PlaybackServiceUtil.isPlaying() && seekTo >= PlaybackServiceUtil.getDuration()) {
            seekTo = PlaybackServiceUtil.getDuration().toInt() - 5000
        }
        PlaybackServiceUtil.seek(seekTo)
        if (play) {
            PlaybackServiceUtil.play()
        }
        LyricManager.getInstance().reset()
        PlaybackServiceUtil.resetLyricRowIndex()
        LyricRefreshHandle.getInstance().removeRefresh()
        LyricRefreshHandle.getInstance().refresh()
    }

    /**
     * Undoes the registrations made in onViewCreated and releases the story view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        storyView?.release()
        EventBus.getDefault().unregister(this)
        playStateReceiver?.let { BroadcastUtil.unregisterReceiver(it) }
        playStateReceiver = null
    }
    /**
     * Called from the polling handler on an IO thread; clamps the position, caches position and
     * duration, and formats them. Example: position 65400 ms and duration 200000 ms give progress
     * 33, progressDouble 0.327, 65 s elapsed, 200 s total and 135 s remaining.
     */
    override fun getSeekerInfo(): SeekerInfo {
        val currentSecondId = PlaybackServiceUtil.getCurrentMixId()

        var currentPosition = PlaybackServiceUtil.getCurrentPosition()
        val duration = PlaybackServiceUtil.getDuration()
        // While needCurPlaying names another song, the position is forced to 0 here and the
        // duration to 0 below, so progress shows 0.
        if (needCurPlaying != 0L && needCurPlaying != currentSecondId && currentPosition > 0) {
            currentPosition = 0
        }
        // Negative positions from the service are reported as 0.
        if (currentPosition < 0) currentPosition = 0
        lastPosition = currentPosition
        if (cachedDuration != duration) cachedDuration = duration
        if (needCurPlaying != 0L && needCurPlaying != currentSecondId) cachedDuration = 0

        val dur = cachedDuration
        val ctx: Context = context
        // The dur > 0 guard avoids dividing by zero before the duration is known.
        val progress = if (dur > 0) (lastPosition * 100.0 / dur).roundToInt() else 0
        val pos = lastPosition
        val durFloat = dur.toFloat()
        val positionSec = (pos / 1000.0f).toLong()
        val currentTime = DateUtils.formatSeconds(ctx, positionSec)
        val durationSec = (durFloat / 1000.0f).toLong()
        val totalTime = DateUtils.formatSeconds(ctx, durationSec)
        val remainTime = DateUtils.formatSeconds(ctx, durationSec - positionSec)
        val result = SeekerInfo()
        result.progress = progress
        result.progressDouble = if (dur > 0) (pos / durFloat).toDouble() else 0.0
        result.currentTime = currentTime
        result.totalTime = totalTime
        result.positionSec = positionSec
        result.duration = dur
        result.remainTime = remainTime
        result.position = lastPosition
        result.mixId = currentSecondId
        return result


    }

    /**
     * Run on resume and on every play-state broadcast to resync the lyric view and the play/pause
     * button.
     */
    private fun refreshControllers() {
        lyricModule.refreshLyric()
        playerModule.refreshTogglePlay()
    }
    private fun setupPlaceholder() {
    }

    /**
     * Resets retryCount so each song gets fresh lyric attempts, then returns quietly when no
     * current song exists.
     */
    private fun updateCurrentSong(initialize: Boolean = false) {
        retryCount = 0
        val wrapper = PlaybackServiceUtil.getCurKGMusicWrapper() ?: return
        storyView?.updateSong(wrapper)
        playerModule.updateSongName(wrapper, initialize)
        lyricModule.updateSong(wrapper)
    }

    /**
     * Driven by the lyric load success and failure broadcasts; the lyric module is only told when
     * it is showing.
     */
    fun onLyricStateChanged(loaded: Boolean) {
        playerModule.updateLyricButton(loaded)
        if (lyricModule.isShowing()) lyricModule.onLyricLoaded(loaded)
    }

    /**
     * Seeks to a time given in seconds (intValue 75 gives 75000 ms), starts playback and resets
     * lyric state the same way updatePlayStatus does.
     */
    private class CommentSeekRunnable(private val holder: PairHolder) : Runnable {
        override fun run() {
            UserPrefs.setKey188Enabled(true)
            val seekPosition = holder.intValue * 1000
            PlaybackServiceUtil.seek(seekPosition)
            PlaybackServiceUtil.play()
            if (DebugLog.isDebug) {
                DebugLog.d("comment_lmf", " PlaybackServiceUtil.seek() : $seekPosition")
            }
            LyricManager.getInstance().reset()
            PlaybackServiceUtil.resetLyricRowIndex()
            LyricRefreshHandle.getInstance().removeRefresh()
            LyricRefreshHandle.getInstance().refresh()
        }
    }

    /**
     * Sends a RemixTraceTask with the current mix id and hash, then refreshes the collect button
     * and, while the more panel is shown, its download brief; runs on view creation, meta change
     * and both cloud music broadcasts.
     */
    fun reportPlayerShown() {
        val task = RemixTraceTask(RemixStatEvent.SONG_COLLECT_SUCCESS)
        task.source = "2"
        task.mixsongid = PlaybackServiceUtil.getCurrentMixId().toString()
        task.hash = PlaybackServiceUtil.getHashvalue()
        DataReporter.reportTrace(task)
        PlaybackServiceUtil.getCurKGMusicWrapper()?.let {
            playerModule.refreshCollectButton(it)
        }
        if (moreController.isShown) moreController.refreshDownloadBriefForVisiblePage()

    }

    fun onQueueReloaded() {
        playerModule.refreshTitleBar()
    }

    private fun logNextSong() {
        DebugLog.d("RemixNormalPlayerPageFragment", "nextSong: ")
    }

    /**
     * A Size event is only used as a signal to re-read the play mode.
     */
    fun onEventMainThread(event: Size?) {
        refreshPlayMode()
    }

    /**
     * Caches the mode so getPlayer returns it, then lets the player module redraw its mode
     * control.
     */
    fun refreshPlayMode() {
        playMode = PlaybackServiceUtil.getPlayMode()
        playerModule.updatePlayMode()

    }



    /**
     * Holds the fragment weakly and ignores broadcasts once it is gone or no longer alive.
     */
    private class PlayStateReceiver(fragment: RemixNormalPlayerPageFragment) : BroadcastReceiver() {

        private val fragmentRef: WeakReference<RemixNormalPlayerPageFragment> = WeakReference(fragment)

        override fun onReceive(context: Context?, intent: Intent?) {
            val fragment = fragmentRef.get()
            if (fragment == null || !fragment.isAlive()) return

            // The !! throws on a null intent; a null action is ignored on the next line.
            val action = intent!!.action

            action ?: return

            // The lyric start-load action is matched but deliberately does nothing.
            when (action) {
                "com.zaltatro.android.music.playstatechanged" -> fragment.refreshControllers()
                "com.zaltatro.android.music.reload_queue_change" ->  fragment.onQueueReloaded()
                "com.zaltatro.android.music.metachanged" -> {
                    DebugLog.d(TAG, "meta_change: " + intent.extras)
                    fragment.updateCurrentSong()
                    fragment.reportPlayerShown()
                }
                "android.intent.action.cloudmusic.success" -> fragment.reportPlayerShown()
                "com.zaltatro.android.cloud_music_delete_success" -> fragment.reportPlayerShown()
                "com.zaltatro.android.music.lyrstartload" -> {}
                "com.zaltatro.android.music.lyrloadsuccess" -> fragment.onLyricStateChanged(true)
                "com.zaltatro.android.music.lyrloadfail" -> fragment.onLyricStateChanged(false)
                "com.zaltatro.android.music.nextsong" -> fragment.logNextSong()
            }
        }
    }

    fun onEventMainThread(event: StoryLoadEvent?) {
        if (event != null) {
            // The event's expanded flag decides between the 98% screen height and the content
            // height.
            adjustPlayerLayoutParams(event.expanded)
        }
    }

    fun onEventMainThread(marker: StoryMarker?) {
        marker?.let {
            storyView?.refresh()
        }
    }

    fun onEventMainThread(holder: BooleanHolder) {
        if (holder.flag) {
            // A true flag closes this page; false is ignored.
            finish()
        }
    }
    /**
     * Pauses the second player if it is playing, then runs the play/pause toggle on an IO thread.
     */
    override fun updateProgress() {
        if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
            PlaybackServiceUtil.pauseKGSecondPlayer()
        }
        Observable.create(TogglePlayOnSubscribe)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Back closes the more panel first, then the queue panel, and only otherwise finishes the
     * parent fragment; the back key is always consumed here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        DebugLog.d(TAG, "onKeyDown: $keyCode ")
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (moreController.isShown) {
                moreController.hide()
            } else if (queueController.isShowing()) {
                queueController.hide()
            } else {
                (parentFragment as AbsBaseFragment).finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }



    /**
     * Chooses one action in order: loading shows a toast; an empty queue sets music type 0 and
     * reloads; playing takes the PlayStateLocker lock, then pauses; a prepared source plays; a
     * network song still on its first buffering is left alone; anything else plays.
     */
    private object TogglePlayOnSubscribe : Observable.OnSubscribe<Any?> {
        override fun call(kVar: Subscriber<in Any?>) {
            if (!PlaybackServiceUtil.isInitialized()) {
                kVar.onCompleted()
                return
            }
            if (PlaybackServiceUtil.isInLoadingMode()) {
                ToastUtils.show(KGApplication.getContext(), R.string.chw)
            } else if (PlaybackServiceUtil.isQueueEmpty()) {
                PlaybackServiceUtil.setMusicType(0)
                PlaybackServiceUtil.reloadQueueAfterScan(true)
            } else if (PlaybackServiceUtil.isPlaying()) {
                if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                    ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_pause)
                }
                PlayStateLocker.getInstance().acquireLock()
                PlaybackServiceUtil.pause()
            } else if (PlaybackServiceUtil.isDataSourcePrepared()) {
                if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                    ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_play)
                }
                PlaybackServiceUtil.play()
            } else if (PlaybackServiceUtil.isNetPlay() && PlaybackServiceUtil.isOnFirstBuffering()) {
                kVar.onCompleted()
                return
            } else {
                PlaybackServiceUtil.play()
            }
            kVar.onCompleted()
        }
    }

    override fun getCoverView(): View? = rootView

    override fun getHostContext(): Context? = context

    override fun getHostActivity(): Activity? = activity

    override fun setSeekable(seekable:Boolean){
        // Enables or disables sliding on the parent fragment; requires the parent to be an
        // AbsFrameworkFragment.
        delegate.setSlidingEnabled(parentFragment as AbsFrameworkFragment, seekable)
    }
    override fun getPlayer(): PlayMode? = playMode

    /**
     * Opens the queue panel; recycle closes it.
     */
    override fun refreshUi() {
        queueController.show()
    }

    override fun recycle() {
        queueController.hide()
    }

    override fun dismissLoading() {
        // Shows the more panel tinted with the current palette color.
        moreController.setColor(paletteAnimator.getCurrentColor())
        moreController.show()
    }

    override fun showError() {
        moreController.hide()
    }

    /**
     * Hides the scroller and tells the lyric module; showLyrics reverses both.
     */
    override fun resetPlayer() {
        scroller?.visibility = View.GONE
        lyricModule.onPlayerHidden()
    }

    override fun showLyrics() {
        scroller?.visibility = View.VISIBLE
        lyricModule.onPlayerShown()
    }

    override fun getDelegateFragment(): DelegateFragment {
        return this
    }

    /**
     * Forwards the pause to every module except the palette animator.
     */
    override fun onPause() {
        super.onPause()
        playerModule.pause()
        queueController.pause()
        moreController.pause()
        lyricModule.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the lyric-loading subscriptions before the modules are destroyed.
        subscriptionManager?.clear()
        playerModule.destroy()
        queueController.destroy()
        moreController.destroy()
        lyricModule.destroy()
    }

    override fun getStatusBarActionType(): Int = 2

    override fun hasPlayingBar(): Boolean = false

}
