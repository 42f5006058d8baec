/*
 * Shows a "more" panel for the song on the player page: a cover, the title and artist, a
 * four-column grid of share targets, and buttons for refresh, collect, add to playlist and
 * comments. The host supplies the song through bindMusicWrapper, and may also set a listener, a
 * background colour and a time. Each bind and each view creation builds a fresh ShareSongTask, and
 * the grid later hands the chosen ShareItem to that task. The collect button adds a favourite tag
 * through FavTagHelper, and isCollected mirrors that state. prepareShareTask needs both the song
 * and an attached activity, so it runs from both bindMusicWrapper and onViewCreated.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zaltatro.android.app.KGApplication
import com.zaltatro.android.app.NavigationUtils
import com.zaltatro.android.app.common.comment.helper.CommentUtils
import com.zaltatro.android.app.player.settings.PlayerSettings
import com.zaltatro.android.app.process.EnvManager
import com.zaltatro.android.app.remixflutter.RemixStatEvent
import com.zaltatro.android.app.remixflutter.bridge2.Debouncer
import com.zaltatro.android.app.remixflutter.comment.RemixCommentFragment
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment
import com.zaltatro.android.app.remixflutter.view.dialog.AddToPlaylistSheet
import com.zaltatro.android.app.remixflutter.view.player_fragment.listener.PlayerMoreActionListener
import com.zaltatro.android.common.delegate.DelegateFragment
import com.zaltatro.android.common.entity.LocalMusic
import com.zaltatro.android.common.utils.AlbumTypeChecker
import com.zaltatro.android.mymusic.localmusic.cover.MusicProtocol
import com.zaltatro.android.remix.R
import com.zaltatro.android.share.ccvideo.export.SegmentShareCache
import com.zaltatro.android.share.countersign.helper.CountersignHelper
import com.zaltatro.android.voicehelper.command.PlaybackHelper
import com.zaltatro.common.app.KGCommonApplication
import com.zaltatro.common.base.AbsFrameworkFragment
import com.zaltatro.common.base.FrameworkUtil
import com.zaltatro.common.datacollect.view.KgDataRecylerView
import com.zaltatro.common.environment.UserPrefs
import com.zaltatro.common.filemanager.entity.KGFile
import com.zaltatro.common.share.model.ShareDialog
import com.zaltatro.common.share.ui.ShareItem
import com.zaltatro.common.share.ui.ShareItemAdapter2
import com.zaltatro.common.statistics.trace.task.StatisticsEvent
import com.zaltatro.common.utils.CurrentUserIdProvider
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.EncodeUtils
import com.zaltatro.common.utils.FavTagHelper
import com.zaltatro.common.utils.PersonalRecommendUtil
import com.zaltatro.common.utils.ToastUtils
import com.zaltatro.common.widget.KGCornerImageView
import com.zaltatro.common.widget.KGTransImageButton
import com.zaltatro.common.youngmode.YoungModeManager
import com.zaltatro.datacollect.DataReporter
import com.zaltatro.framework.database.KGMusicDao
import com.zaltatro.framework.database.query.SongDbQuery
import com.zaltatro.framework.service.entity.KGMusicWrapper
import com.zaltatro.framework.service.util.BackgroundServiceUtil
import com.zaltatro.framework.service.util.PlaybackServiceUtil
import com.zaltatro.framework.share.action.LyricShareLoader
import com.zaltatro.framework.share.action.ShareDelegate
import com.zaltatro.framework.share.action.ShareRequest
import com.zaltatro.framework.share.sender.ShareSender
import com.zaltatro.framework.share.entity.ShareSong
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Registered as the click listener for four views in initViews, and onClick dispatches on the view
 * id.
 */
class PlayerMoreFragment : DelegateFragment(), View.OnClickListener {

    companion object

    private var actionListener: PlayerMoreActionListener? = null
    private var bottomLabel: TextView? = null
    private var artistText: TextView? = null
    private var titleText: TextView? = null
    private var shareAdapter: ShareItemAdapter2? = null
    private var shareRecycler: KgDataRecylerView? = null
    private var collectButton: KGTransImageButton? = null
    /**
     * Stays null until prepareShareTask has both a song and an activity; until then every share
     * call goes through ?. and does nothing.
     */
    private var shareTask: ShareSongTask? = null
    private var coverImage: KGCornerImageView? = null
    /**
     * Local copy of the favourite state. playCurrentSong flips it right after requesting a tag, so
     * the icon changes before any callback result arrives.
     */
    private var isCollected: Boolean = false
    /**
     * Used only when opening the comment page; a null value is left out of that bundle rather than
     * written as a default.
     */
    private  var backgroundColor: Int? = null
    private  var time: Long? = null
    /**
     * Source for every view refresh, share task and collect or playlist action; each of those
     * returns or skips while it is null.
     */
    private var musicWrapper: KGMusicWrapper? = null

    fun setActionListener(listener: PlayerMoreActionListener?) {
        this.actionListener = listener
    }

    fun setTime(int: Long?){
        this.time = int
    }

    fun setBackgroundColor(color: Int?) {
        this.backgroundColor = color
    }

    /**
     * The ids looked up in initViews must exist in this layout with the expected view types.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cad, container, false)
    }

    /**
     * initViews must run first because refreshViews writes into the fields it fills. If a song was
     * bound before the view existed, refreshViews draws it here; otherwise refreshViews returns at
     * once.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        refreshViews()
        prepareShareTask()
    }

    /**
     * Safe to call before the view exists: the view fields are still null, so the ?. writes do
     * nothing and onViewCreated redraws later. The cover URL's "{size}" token becomes 480, so
     * ".../{size}/a.jpg" loads ".../480/a.jpg". The collected state is not touched here.
     */
    fun bindMusicWrapper(kgMusicWrapper: KGMusicWrapper) {
        this.musicWrapper = kgMusicWrapper
        prepareShareTask()
        runOnUi {
            titleText?.text = kgMusicWrapper.kgmusic.songName
            artistText?.text = kgMusicWrapper.kgmusic.artistName
            if (coverImage != null) {
                Glide.with(context as FragmentActivity?).load(kgMusicWrapper.imgUrl.replace("{size}", "480", false)).asBitmap()
                    .placeholder(R.drawable.fdj).error(R.drawable.fdj).into(coverImage)
            }
        }
    }

    /**
     * Switches both the button icon and the label text, on the UI thread, so both always show the
     * same state.
     */
    fun setCollected(collected: Boolean) {
        this.isCollected = collected
        runOnUi {
            if (collected) {
                collectButton?.setImageResource(R.drawable.fcl)
                bottomLabel?.text = "已收藏"
            } else {
                collectButton?.setImageResource(R.drawable.fch)
                bottomLabel?.text = "收藏歌曲"
            }
        }
    }

    /**
     * Returns without replacing shareTask when either the song or the activity is missing. A
     * wrapper that is a local file builds the ShareSong from its inner file, and any other wrapper
     * builds it from kgmusic.
     */
    private fun prepareShareTask() {
        val wrapper = this.musicWrapper ?: return
        val activity = activity ?: return
        val shareSong = if (wrapper.isKGFile) {
            ShareSong.build(wrapper.getInnerKGfile(true))
        } else {
            ShareSong.build(wrapper.kgmusic)
        }
        shareSong.apply {
            this@apply.playPage = true
            this@apply.isOffline = PlayerSettings.isLongAudioEnabled()
            this@apply.shareUrl = "13"
            this@apply.shareImageUrl = "1"
            // The playback position is captured when the task is built, not when the user shares.
            this@apply.lastModified = PlaybackServiceUtil.getCurrentPosition()
            // A null albumAudioId becomes an empty string before "{size}" is replaced with 240.
            this@apply.albumAudioId = (wrapper.kgmusic.albumAudioId ?: "").replace("{size}", "240", false)
            this@apply.shareSubtitle = "1.0"
        }

        // Replaces any earlier task. The ShareSongTask constructor writes the cache flags and may
        // start a countersign load, so this happens again on each call.
        shareTask = ShareSongTask(activity, shareSong)
    }

    /**
     * The casts throw if the layout holds other view types under these ids.
     */
    private fun initViews() {
        coverImage = findViewById(R.id.lqu) as KGCornerImageView
        titleText = findViewById(R.id.dn3) as TextView
        artistText = findViewById(R.id.f7) as TextView
        findViewById(R.id.lqt).setOnClickListener(this)
        findViewById(R.id.lqw).setOnClickListener(this)
        findViewById(R.id.ku).setOnClickListener(this)
        findViewById(R.id.lqz).setOnClickListener(this)
        shareRecycler = findViewById(R.id.dh8) as KgDataRecylerView
        shareRecycler?.layoutManager = createLayoutManager(shareRecycler)
        // The adapter reports a grid index, and onShareTargetSelected turns that index back into a
        // ShareItem.
        shareAdapter = ShareItemAdapter2(activity,
            createShareItems(),
            ShareItemAdapter2.OnGridItemClickListener { index ->
                onShareTargetSelected(index)
            })
        shareRecycler?.adapter = shareAdapter
        collectButton = findViewById(R.id.lqx) as KGTransImageButton
        bottomLabel = findViewById(R.id.lqy) as TextView
    }

    /**
     * Uses the same "{size}" to 480 substitution as bindMusicWrapper.
     */
    private fun refreshViews() {
        val musicWrapper = this.musicWrapper ?: return
        titleText?.text = musicWrapper.kgmusic.songName
        artistText?.text = musicWrapper.kgmusic.artistName
        if (coverImage != null) {
            Glide.with(context as FragmentActivity?).load(musicWrapper.imgUrl.replace("{size}", "480", false)).asBitmap()
                .placeholder(R.drawable.fdj).error(R.drawable.fdj).into(coverImage)
        }
        // The favourite state comes from the wrapper's favFlag and favListId. It goes through
        // setCollected so that the icon, the label and isCollected all agree.
        val favorite = FavTagHelper.isFavorite(musicWrapper.favFlag, musicWrapper.favListId)
        this.setCollected(favorite)
    }


    /**
     * Builds a four-column grid and also styles the recycler itself. Each cell is offset 4dp on
     * the left and 0dp on the right. The recycler gets a 3dp left margin and a fixed 85dp height.
     */
    private fun createLayoutManager(view: RecyclerView?): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(activity, 4)
        view?.apply {
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.left = DisplayUtils.dpToPx(this@PlayerMoreFragment.context, 4f)
                    outRect.right = DisplayUtils.dpToPx(this@PlayerMoreFragment.context, 0f)
                }
            })
            // This cast requires the recycler's parent to be a ConstraintLayout; otherwise it
            // throws.
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.leftMargin = DisplayUtils.dpToPx(this.context, 3f)
            layoutParams.bottomMargin = DisplayUtils.dpToPx(this.context, 0f)
            layoutParams.height = DisplayUtils.dpToPx(this.context, 85f)
            setLayoutParams(layoutParams)
        }
        return layoutManager
    }

    /**
     * The guards run in order: device connectivity, then online environment, then young mode, then
     * a valid user. The first one that fails shows its toast, error or login route and stops the
     * share.
     */
    protected fun onShareTargetSelected(position: Int) {
        if (!DisplayUtils.isNetworkConnected(context)) {
            ToastUtils.show(context, R.string.c2a)
            return
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkError(context)
            return
        }
        if (YoungModeManager.isYoungModeOn()) {
            ToastUtils.show(KGApplication.getContext(), "青少年模式下不可使用该功能。")
            return
        }
        shareAdapter?.let { adapter ->
            if (!UserPrefs.hasValidUser()) {
                NavigationUtils.startFlutterRoute(this, "其他")
                return
            }
            // The position indexes the list from createShareItems, so position 2 resolves to the
            // third entry.
            val item = adapter.getItem(position)
            shareTask?.shareOnChannel(item)
        }
    }

    /**
     * Runs the share on the main dispatcher and skips every guard that onShareTargetSelected
     * applies. It does nothing while shareTask is null.
     */
    suspend fun share(item: ShareItem) {
        withContext(Dispatchers.Main) {
            shareTask?.shareOnChannel(item)
        }
    }


    /**
     * Adds four entries and passes each third constructor argument as it stands. Their order fixes
     * the grid index that onShareTargetSelected resolves.
     */
    private fun createShareItems(): List<ShareItem> {
        return ArrayList<ShareItem>(6).apply {
            add(ShareItem(R.drawable.ko, "微信好友", 1))
            add(ShareItem(R.drawable.kf, "微信朋友圈", 0))
            add(ShareItem(R.drawable.kl, "QQ", 3))
            add(ShareItem(R.drawable.km, "QQ空间", 4))
        }
    }

    /**
     * Every branch except refresh reports a PLAY_PAGE_MORE_CLICK trace with its label before any
     * guard runs, so blocked taps are still reported.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.lqt -> actionListener?.onRefresh()
            R.id.lqw -> {
                val bi =
                    RemixTraceTask(RemixStatEvent.PLAY_PAGE_MORE_CLICK).apply { svar1 = "收藏歌曲" }
                DataReporter.reportTrace(bi)

                if (YoungModeManager.isYoungModeOn()) {
                    ToastUtils.show(
                        KGApplication.getContext(),
                        "青少年模式下不可使用该功能。"
                    )
                    return
                }
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startFlutterRoute(this, "收藏")
                    return
                }

                // Reached only after the young-mode and login guards; the tag change is routed
                // through Debouncer.debounce rather than called directly.
                Debouncer.debounce {
                    playCurrentSong()
                }
            }

            R.id.lqz -> {
                val bi =
                    RemixTraceTask(RemixStatEvent.PLAY_PAGE_MORE_CLICK).apply { svar1 = "添加歌单" }
                DataReporter.reportTrace(bi)
                if (YoungModeManager.isYoungModeOn()) {
                    ToastUtils.show(
                        KGApplication.getContext(),
                        "青少年模式下不可使用该功能。"
                    )
                    return
                }
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startFlutterRoute(this, "播放")
                    return
                }

                val wrapper = this.musicWrapper
                if (wrapper != null) {
                    // Opens only when a song is bound. Closing the sheet resumes the Flutter
                    // callbacks.
                    val sheet = AddToPlaylistSheet(activity, wrapper.kgmusic)
                    sheet.setOnDismissListener(DialogInterface.OnDismissListener {
                        FlutterContainerFragment.resumeFlutterCallbacks()
                    })
                    sheet.show()
                }
            }

            // This branch checks young mode but not login, and it passes only the values that are
            // set under the keys "backgroundColor", "time" and "music".
            R.id.ku -> {
                val bi =
                    RemixTraceTask(RemixStatEvent.PLAY_PAGE_MORE_CLICK).apply { svar1 = "评论" }
                DataReporter.reportTrace(bi)
                if (YoungModeManager.isYoungModeOn()) {
                    ToastUtils.show(
                        KGApplication.getContext(),
                        "青少年模式下不可使用该功能。"
                    )
                    return
                }
                val bundle = Bundle()
                backgroundColor?.let { bundle.putInt("backgroundColor", it) }
                time?.let { bundle.putLong("time", it) }
                musicWrapper?.let { bundle.putParcelable("music", it) }
                FrameworkUtil.start(
                    RemixCommentFragment::class.java,
                    bundle,
                    false
                )

            }
        }
    }

    /**
     * The song used is the wrapper's kgmusic, except when that song has an empty hash, an audioId
     * of 0 or less, and the wrapper is a local file. In that case it is looked up in KGMusicDao by
     * the file's hash and audioId. If the lookup gives null, no tag is added and the state stays
     * unchanged. Otherwise the tag "d" is added under the current fragment's pageKey and
     * isCollected is flipped.
     */
    private fun playCurrentSong() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startFlutterRoute(this, "播放")
        }
        val wrapper = this.musicWrapper
        if (wrapper != null) {
            var music = wrapper.kgmusic
            if (music != null && TextUtils.isEmpty(music.hash) && music.audioId <= 0 && wrapper.isKGFile) {
                val file = wrapper.kgFile
                music = KGMusicDao.findByHash(file.hash, file.audioId)
            }
            music?.let {
                var fragment: AbsFrameworkFragment = FrameworkUtil.getCurrentFragment();

                val info: FavTagHelper.FavTagInfo =
                    FavTagHelper.FavTagInfo(fragment.pageKey, it, "d", PlaybackHelper.getCallback())
                FavTagHelper.instance()
                    .addTag(info.pageKey, info.music, info.tag, info.callback)
                setCollected(!isCollected)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Share delegate for one ShareSong. Construction records whether the song is long audio,
     * resets the mission-expose flag in SegmentShareCache, and creates the lyric loader and the
     * countersign helper.
     */
    class ShareSongTask(private val activity: FragmentActivity, shareSong: ShareSong) :
        ShareDelegate<ShareSong>(shareSong) {
        private var lyricLoader: LyricShareLoader<*>? = null
        private var countersignHelper: CountersignHelper? = null

        init {
            SegmentShareCache.putObject(
                "key_is_long_audio",
                AlbumTypeChecker.isLongAudio(shareSong.recognizeHash)
            )
            SegmentShareCache.putObject("key_is_mission_expose", false)
            lyricLoader = LyricShareLoader(shareSong)
            countersignHelper = CountersignHelper(shareSong)
            // The countersign is loaded only when no commentSource is present; fillCommentInfo
            // reads the helper's result later.
            if (shareData == null || TextUtils.isEmpty((shareData as ShareSong).commentSource)) {
                countersignHelper!!.load()
            }
        }

        /**
         * Before delegating, it reports the song to PersonalRecommendUtil using a KGFile built
         * from the source, hash and mixId, and reports the share-expose trace. The return value
         * comes from the superclass unchanged.
         */
        override fun shareOnChannel(item: ShareItem?): Boolean {
            val song = shareData
            if (song != null) {
                song.shareSubtitle = "1.0"
                val file = KGFile()
                file.source = song.source
                file.hash = song.hashValue
                file.mixId = song.mixId
                PersonalRecommendUtil.reportSong(
                    song.source,
                    5,
                    file,
                    StatisticsEvent.Callback(file)
                )
                TraceReporter.reportFunction(RemixStatEvent.PLAY_PAGE_SHARE_EXPOSE)
            }
            return super.shareOnChannel(item)
        }


        /**
         * Created lazily on first use, then reused for the life of this task.
         */
        override fun getShareHelper(): ShareRequest? {
            if (shareHelper == null) {
                shareHelper = ShareRequest(activity)
            }
            return shareHelper
        }

        /**
         * The flag z is inverted into isSendFriend, which picks the trace label and the share
         * mode. A deleted song needs a link built off the main thread, and the result is handled
         * on the UI thread. Status 0 shares, status 2 shows the cannot-share toast, status 1 or 3
         * shows the network toast, and any other status is silent. A song that is not deleted is
         * shared directly. shareData!! throws if no song is set.
         */
        override fun canShare(item: ShareItem, z: Boolean): Boolean {
            val song = shareData!!

            val isSendFriend: Boolean = !z
            val trace = EasyTraceShareEntity(
                song.source,
                if (isSendFriend) "微信朋友圈" else "微信好友", 1, song.trackName
            )
            trace.setHash(song.hashValue)
            trace.setAlbumName(song.albumName)
            trace.setBitrate(song.bitrate)
            trace.setSubtitle(song.shareSubtitle)
            trace.setDuration(song.trueDuration)
            trace.setOffline(song.isOffline)
            BackgroundServiceUtil.trace(ShareTraceTask(activity, trace))

            lyricLoader?.shareResult(isSendFriend, wxApi)
            fillCommentInfo()
            if (song.isDeleted) {
                Thread {
                    val sendFriend = buildShareLink(
                        "wechat"
                    )
                    activity.runOnUiThread {
                        if (sendFriend.status == 0) {
                            wxApi.setShowTip(true).shareSong(
                                item.shareParams,
                                activity,
                                isSendFriend,
                                song
                            )
                        } else if (sendFriend.status == 2) {
                            ToastUtils.show(
                                KGCommonApplication.getContext(),
                                com.zaltatro.common.R.string.share_song_cannot_share
                            )
                        } else if (sendFriend.status == 1 || sendFriend.status == 3) {
                            ToastUtils.show(toastContext(), "网络问题请稍后再试")
                        }
                    }
                }.start()
            } else {
                wxApi.setShowTip(true).shareSong(
                    item.shareParams,
                    activity,
                    isSendFriend,
                    song,
                    null
                )
            }
            return super.canShare(item, z)
        }

        /**
         * A share template from CommentUtils wins and sets commentId and mediaType. Without a
         * template, commentSource is filled from the countersign helper only if it is still empty.
         * A song without a hash is left untouched.
         */
        private fun fillCommentInfo() {
            val song = shareData
            if (song != null && !TextUtils.isEmpty(song.hashValue)) {
                val shareTemplate = CommentUtils.getShareTemplate(song.hashValue)
                if (shareTemplate != null) {
                    song.commentId = shareTemplate.link
                    song.mediaType = shareTemplate.status
                } else if (TextUtils.isEmpty(song.commentSource)) {
                    song.commentSource = countersignHelper?.getCommentSource()
                }
            }
        }


        /**
         * Runs on the worker thread started by canShare. A missing hash is filled from SongDbQuery
         * unless audioId is -1. The message is built from the share_weixin_link template with the
         * URL-encoded file name, hash, duration, channel and album id, then given the long-audio
         * flag.
         */
        private fun buildShareLink(channel: String): ShareSender.ShareSendResult {
            val song = shareData!!
            if (TextUtils.isEmpty(song.hashValue) && song.audioId != -1) {
                song.hashValue = SongDbQuery.getHashById(activity.applicationContext, song.audioId)
            }
            var message = appContext().getString(
                com.zaltatro.common.R.string.share_weixin_link,
                EncodeUtils.urlEncode(song.fileName), song.hashValue, song.duration, channel,
                song.albumId
            )
            message = AlbumTypeChecker.addLongAudioFlag(message, song.recognizeHash)
            val sender = ShareSender()
            var link = sender.send(
                message,
                song.hashValue, CurrentUserIdProvider.get()
            )
            // Status 2: the song must be restored before it can be shared, so look it up again and retry
            if (link.status == 2) {
                val fixedMusic = LocalMusic()
                fixedMusic.fileName = song.fileName
                fixedMusic.hash = song.hashValue

                val protocol = MusicProtocol()
                val f1 = protocol.execute(fixedMusic)
                // The song's hash, artist and file name are overwritten only when the lookup
                // returns a hash. The retry sends with the channel "qq_client", whatever channel
                // was passed in. If the lookup gives no hash, the first status-2 result is
                // returned.
                if (!TextUtils.isEmpty(f1.hash)) {
                    song.hashValue = f1.hash
                    song.artistName = f1.artistName
                    song.fileName = f1.songName
                    link = sender.send(
                        appContext().getString(
                            com.zaltatro.common.R.string.share_weixin_link,
                            EncodeUtils.urlEncode(song.fileName),
                            song.hashValue, song.duration, "qq_client",
                            song.albumId
                        ), f1.hash, CurrentUserIdProvider.get()
                    )
                }
            }
            return link
        }

        /**
         * Follows the same order as canShare: lyric result, then comment info, then the share
         * call. lyricLoader is always set in init, so the !! holds.
         */
        override fun shareToQq(item: ShareItem): Boolean {
            lyricLoader!!.shareResult(qqCallback)
            fillCommentInfo()
            qqCallback.setShowTip(true).shareSong(item.shareParams, shareData)
            return super.shareToQq(item)
        }

        /**
         * Same sequence as shareToQq, but it uses extraCallback.
         */
        override fun shareToExtra(item: ShareItem): Boolean {
            lyricLoader!!.shareResult(extraCallback)
            fillCommentInfo()
            extraCallback.setShowTip(true).shareSong(item.shareParams, shareData)
            return super.shareToExtra(item)
        }

        /**
         * Returning null means this task builds no dialog of its own; the fragment's grid picks
         * the channel instead.
         */
        override fun createShareDialog(): ShareDialog? {
            return null
        }

        /**
         * Left empty, so a skipped share has no effect here.
         */
        override fun onShareSkipped() {
        }
    }

}
