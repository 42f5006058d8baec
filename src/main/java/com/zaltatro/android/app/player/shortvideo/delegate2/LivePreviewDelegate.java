/*
 * Plays a small live-stream preview on a short-video page for the video item's uploader. When a
 * bound item has a positive room id and the delegate is visible, it inflates the preview, takes
 * the shared player and renderer, fetches stream addresses, and plays the first one. The view is
 * shown once the player reports it is prepared. Player callbacks are passed as messages to a
 * main-looper handler, which drops them once released is set. Visibility, fragment pause and
 * resume, phone call state, top pop-ups and EventBus events stop or restart playback.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.shortvideo.event.ActiveState;
import com.zaltatro.android.app.player.shortvideo.cctab.view.CcTabController;
import com.zaltatro.android.app.player.shortvideo.entity.SvLiveV2Entity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.event.SvCCVideoLiveShowEvent;
import com.zaltatro.android.app.player.shortvideo.event.SvCCVideoLiveStatusEvent;
import com.zaltatro.android.app.player.shortvideo.player.PlayerRenderer;
import com.zaltatro.android.app.player.shortvideo.player.SvPlayer;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.app.player.shortvideo.view.LiveBubblesNoteView;
import com.zaltatro.android.app.player.shortvideo.view.PlayerSvLiveView;
import com.zaltatro.android.app.player.toppop.TopPopViewHolder;
import com.zaltatro.android.app.player.toppop.ShortVideoGuideForAnchorLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ratioview.KGRatioRelativeLayout;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.getstream.StreamFetcher;
import com.zaltatro.fanxing.pro.getstream.StreamInfo;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class LivePreviewDelegate extends ShortVideoBaseDelegate implements View.OnClickListener {

    /**
     * root 根 view
     */
    private View rootView;

    /**
     * 直播逻辑view
     */
    private View liveView;

    /**
     * 直播画面外层的比例布局
     */
    private KGRatioRelativeLayout ratioLayout;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 直播画面 view
     */
    private PlayerSvLiveView playerView;

    /**
     * 播放器
     */
    private SvPlayer player = null;
    /***
     * 渲染器
     */
    private PlayerRenderer renderer;

    private LiveBubblesNoteView bubblesNoteView;//气泡粒子动画
    /**
     * 播放失败的次数
     */
    private int errorCount = 0;
    /**
     * Elapsed-realtime of the first error in the current run of failures. Zero means no run has
     * started. onPlayerPrepared and resetState clear it.
     */
    private long startTime = 0;
    private boolean started = false;

    /**
     * Set when a stream fetch starts. Later requestStream calls return at once until a fetch
     * callback clears it.
     */
    boolean requesting = false;
    /**
     * Written by setVisible. startPlay, setPlayerSource, registerListeners and refreshStream all
     * check it before acting.
     */
    private volatile boolean visible = false;

    // set once the delegate has been made visible
    private boolean livePending = false;

    /**
     * Once this item is replaced by another item, updateView sets its room_id to 0.
     */
    private SvVideoInfoEntity.DataBean opusInfo;// 直播的信息，包含拉流地址等

    private ShortVideoBaseFragment fragment;

    /**
     * Addresses of the current stream. A null value makes refreshStream fetch them again. The same
     * value is kept in opusInfo.mCurrentStreamInfo, and updateView reads it back from there when
     * an item is bound.
     */
    private StreamInfo streamInfo;

    /** 当显示的视频切换的时候，如果需要保存上一次的信息，则保存到此 变量 */
    private SvVideoInfoEntity.DataBean preOneSliceInfo;


    /**
     * Message codes handled by MainHandler. MSG_SHOULD_RELEASE is sent when the player reports
     * error code 6.
     */
    private static final int MSG_PREPARED = 0x00;
    private static final int MSG_ERROR = 0x01;
    private static final int MSG_HIDE_PREPARING = 0x02;
    private static final int MSG_CHECK_VIEW_MODE = 0x03;
    private static final int MSG_SHOULD_RELEASE = 0x04;
    private Handler handler;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneListener;

    /**
     * Holds the delegate weakly, so the telephony registration does not keep it reachable. It
     * ignores call changes after release.
     */
    private static class CallStateListener extends PhoneStateListener {

        private final WeakReference<LivePreviewDelegate> ownerRef;

        CallStateListener(LivePreviewDelegate presenter) {
            ownerRef = new WeakReference<>(presenter);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LivePreviewDelegate presenter = ownerRef.get();
            if (presenter == null || presenter.released) {
                return;
            }
            switch (state) {
                // Off-hook and ringing both stop playback. Going idle refreshes the stream, which
                // replays it if the delegate is still visible.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    presenter.onCallIncoming();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    presenter.onCallIdle();
                    break;
            }
        }
    }

    /**
     * Player callbacks are never handled here directly; each one becomes a handler message. For
     * error code 6 the release message is queued first and sets released. The retry 5 seconds
     * later is then dropped, unless tryGetStream clears the flag before it fires.
     */
    private PlayStateListener playerListener = new PlayerEventAdapter() {
        @Override
        public void onError(int what, int extra) throws RemoteException {
            super.onError(what, extra);
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "onError: " + what + "extra:" + extra);
            }
            if (what == 6) {
                handler.sendEmptyMessage(MSG_SHOULD_RELEASE);
            }
            handler.sendEmptyMessageDelayed(MSG_ERROR, 5000);
        }

        @Override
        public void onPrepared() throws RemoteException {
            super.onPrepared();
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            }
            // Posting the prepared message and then removing MSG_ERROR cancels a retry still
            // pending from an earlier error or completion.
            handler.obtainMessage(MSG_PREPARED).sendToTarget();

            handler.removeMessages(MSG_ERROR);
        }

        @Override
        public void onCompletion() throws RemoteException {
            super.onCompletion();
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "onCompletion: ");
            }
            // The end of a live stream is handled like an error: the source is retried after 5
            // seconds.
            handler.sendEmptyMessageDelayed(MSG_ERROR, 5000);
        }
    };
    private PlayController.OnFirstFrameRenderListener firstFrameListener = new PlayController.OnFirstFrameRenderListener() {
        @Override
        public void onFirstFrameRender() {
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "onRendered mPageIndex -> " + pageIndex);
            }
            // Removing before sending keeps a single layout check queued, even when a delayed
            // check from scheduleFirstFrameCheck is pending.
            handler.removeMessages(MSG_CHECK_VIEW_MODE);
            handler.sendEmptyMessage(MSG_CHECK_VIEW_MODE);
            handler.sendEmptyMessage(MSG_HIDE_PREPARING);
        }
    };
    private SvPlayerController callback;
    private boolean viewInited;
    private ViewStub viewStub;

    /**
     * Bound to the main looper, so every view change triggered by player callbacks runs on the UI
     * thread.
     */
    private static class MainHandler extends Handler {

        WeakReference<LivePreviewDelegate> ownerRef;

        public MainHandler(LivePreviewDelegate presenter) {
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            LivePreviewDelegate presenter = ownerRef.get();
            if (presenter == null || presenter.released) {
                return;
            }
            switch (msg.what) {
                case MSG_PREPARED:
                    presenter.onPlayerPrepared();
                    break;
                case MSG_ERROR:
                    presenter.onPlayError();
                    break;
                case MSG_HIDE_PREPARING:
                    presenter.hideProgress();
                    break;
                case MSG_CHECK_VIEW_MODE:
                    presenter.updateLayoutMode();
                    break;
                case MSG_SHOULD_RELEASE:
                    presenter.release();
                    break;
            }
        }
    }

    /**
     * 当前视频所在的索引角标
     */
    private int pageIndex;
    /**
     * True once initPlayer has bound the renderer to the view. onDestroy clears it. setVisible and
     * refreshStream do nothing while it is false.
     */
    private boolean rendererReady;

    public LivePreviewDelegate(ShortVideoBaseFragment fragment) {
        this(fragment, null);
    }

    /**
     * The call-state listener is registered at construction and removed only in onDestroy.
     */
    public LivePreviewDelegate(ShortVideoBaseFragment fragment, SvPlayerController callback) {
        super(fragment);
        this.fragment = fragment;
        this.handler = new MainHandler(this);
        telephonyManager = (TelephonyManager) KGCommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new CallStateListener(this);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        this.callback = callback;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        this.rootView = rootView;
        // If there is no stub, initLiveView looks the live container up inside contentView
        // instead.
        viewStub = rootView.findViewById(R.id.lzd);
    }

    /**
     * 初始化直播View
     */
    private void initLiveView() {
        // viewInited makes this run once. resetState clears viewInited, so the views are looked up
        // again on the next call.
        if (viewInited) {
            return;
        }
        if (viewStub != null) {
            contentView = viewStub.inflate();
        } else {
            contentView = contentView.findViewById(R.id.lze);
        }
        liveView = contentView;

        ratioLayout = liveView.findViewById(R.id.ljw);
        bubblesNoteView = liveView.findViewById(R.id.lk0);
        playerView = liveView.findViewById(R.id.ljx);
        playerView.setOnClickListener(this);
        progressBar = liveView.findViewById(R.id.ljy);
        viewInited = true;
    }

    /**
     * Mode 1 gives a 65dp-wide box with ratio 1.3. Any other mode gives 50dp with ratio 0.769,
     * roughly 1/1.3. The width is written only when it differs, and then sizeChanged is set.
     */
    private void applyViewMode(int mode) {
        int expectWidth;
        float ratio;

        if (mode == 1) {
            expectWidth = DisplayUtils.dp2px(65);
            ratio = 1.3f;
        } else {
            expectWidth = DisplayUtils.dp2px(50);
            ratio = 0.769f;
        }
        playerView.setMode(mode);
        ratioLayout.setRatio(ratio);
        ViewGroup.LayoutParams params = ratioLayout.getLayoutParams();
        if (params.width != expectWidth) {
            params.width = expectWidth;
            ratioLayout.setRatio(ratio);
            sizeChanged = true;
        }
    }

    public void initPlayer() {
        // Player and renderer are process-wide singletons, bound here once per delegate. Rendering
        // starts only if the delegate is already visible. The view stays in render mode 0 until
        // resumePlayView switches it to 1 on prepare.
        if (player == null) {
            player = SvPlayer.getInstance();
            renderer = PlayerRenderer.getInstance();

            renderer.bindPlayer(player);
            if (visible) {
                renderer.startRender();
            }
            playerView.setRenderer(renderer);
            playerView.setRenderMode(0);
            rendererReady = true;
        }
    }

    /**
     * Listeners are attached only while visible. playNextStreamSrc calls this before each source
     * is set.
     */
    private void registerListeners() {
        if (player != null) {
            if (visible) {
                player.setFirstFrameListener(firstFrameListener);
                player.addPlayerListener(playerListener);
            }
        }
    }

    private void unregisterListeners() {
        if (player != null) {
            player.removePlayerListener(playerListener);
        }
    }


    /**
     * 当可见的时刻才开始播放，不可见则暂停
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // The flag is stored even before the view and renderer exist, so tryGetStream and
        // initPlayer see it later. Until both are ready, nothing else happens.
        if (!viewInited || !rendererReady) {
            return;
        }

        if (visible) {
            // Marks the delegate as shown. From then on, checkVisibility no longer drives
            // setVisible.
            livePending = true;
            if (renderer != null){
                renderer.startRender();
                renderer.resumeRender();
                refreshStream();
            }
        } else {
            // Hiding removes the player listener before stopping, so the stop produces no error
            // retry through this delegate. The view is then paused and hidden.
            unregisterListeners();
            stopPlay();
            pausePlayView();
            hideLiveView();
        }
    }

    private void onPlayerPrepared() {
        if (DebugLog.isDebug) {
            DebugLog.d("LivePreviewDelegate", "onPlayerPrepared mPageIndex -> " + pageIndex);
        }

        if (released) {
            return;
        }

        // A successful prepare ends the failure run, so the next error starts a fresh 5-second
        // window.
        startTime = 0;
        startPlay();
        resumePlayView();

        showLiveView();
    }

    private void showLiveView() {
        // A visible top pop-up or anchor guide releases playback and keeps the preview hidden.
        if (isBlockedByTopPop()) {
            return;
        }
        if (liveView != null) {
            liveView.setVisibility(View.VISIBLE);
            bubblesNoteView.start();
            // isShown also requires every ancestor to be visible. The show event and report are
            // sent only when the preview can actually appear on screen.
            if (liveView.isShown()) {
                if (opusInfo != null) {
                    EventBus.getDefault().post(new SvCCVideoLiveShowEvent(true, opusInfo.userid));
                }
                reportLiveShow();
            }
        }
        onLiveShowEnd();
    }

    private void onLiveShowEnd() {

    }

    //直播预览展示上报
    private void reportLiveShow() {
        // Nothing is reported unless the long-audio setting is on. Both trackers receive the room,
        // user, video and line of the current item.
        if (!PlayerSettings.isLongAudioEnabled()) {
            return;
        }
        if (opusInfo != null) {
            String scid_albumid = opusInfo.mixsongid;
            StatisticsReporter.onEvent(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_LIVE_SHOW)
                    .put("scid_albumid", scid_albumid).put("live_type", String.valueOf(opusInfo.live_type))
                    .putAll(opusInfo._exp).setSvar1(VideoTypeHelper.getTypeName(opusInfo.dataType)).setSvar2(opusInfo.video_id)
                    .setIvar1("1").setIvarr2(String.valueOf(opusInfo.room_id)).setIvar3("1")
                    .setIvar4(String.valueOf(opusInfo.userid)).setAbsSvar6(String.valueOf(opusInfo.subtype))
                    .setAbsSvar5(opusInfo.line));
            UmsAgent.onEventWithThreeParams(KGApplication.getContext(), "dk_ting_player_sv_live_show", "", "", "", UmsAgent.EventParams.create()
                    .put("scid_albumid", String.valueOf(PlaybackServiceUtil.getCurrentMixSongId()))
                    .put("room_id", String.valueOf(opusInfo.room_id))
                    .put("user_id", String.valueOf(opusInfo.userid))
                    .put("video_id", opusInfo.video_id)
                    .put("short_video_type", String.valueOf(opusInfo.dataType))
                    .put("subtype", String.valueOf(opusInfo.subtype))
                    .put("enterpos", CcTabController.getBlankClickFlag())
                    .put("tag_id", opusInfo.line)
                    .put("live_type", String.valueOf(opusInfo.live_type))
                    .toEscapedJson());
        }
    }

    private void hideLiveView() {
        if (liveView != null) {
            liveView.setVisibility(View.GONE);
            bubblesNoteView.stop();
            bubblesNoteView.clearBubbles();
        }
        if (opusInfo != null) {
            EventBus.getDefault().post(new SvCCVideoLiveShowEvent(false, opusInfo.userid));
        }
        onLiveHideEnd();
    }


    private void setPlayerSource(String streamSrc) {
        // Does nothing without a ready network or while hidden. A failed retry from onPlayError
        // therefore just stops until the next refresh.
        if (!UserPrefs.isNetworkReady()) {
            return;
        }
        if (player != null && visible) {
            player.setDataSource(streamSrc, true);
            player.configure(2);
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "setPlayerSource: " + streamSrc);
            }
        }
    }

    public void startPlay() {
        if (DebugLog.isDebug) {
            DebugLog.d("LivePreviewDelegate", "startPlay mPageIndex -> " + pageIndex);
        }
        // Only starts a visible player that is not already playing, so repeated prepare messages
        // are harmless.
        if (player != null && !player.isPlaying() && visible) {
            player.play();
        }
    }

    public void stopPlay() {
        if (player != null && player.isPlaying()) {
            player.stop();
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "stopPlay mPageIndex -> " + pageIndex);
            }
        }
    }

    public void resumePlayView() {
        // resume render thread
        if (playerView != null) {
            playerView.onResume();
            // Render mode 0 set by initPlayer or pausePlayView is switched to mode 1 when playback
            // resumes.
            if (playerView.getRenderMode() == 0) {
                playerView.setRenderMode(1);
            }
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "resumePlayView mPageIndex -> " + pageIndex);
            }
        }
    }

    public void pausePlayView() {
        if (DebugLog.isDebug) {
            DebugLog.w("LivePreviewDelegate", "pausePlayView  mPageIndex -> " + pageIndex);
        }
        if (playerView != null) {
            playerView.onPause();
            playerView.setRenderMode(0);
        }
    }

    /**
     * Drops pending prepared and error messages and clears the error run. Clearing viewInited
     * makes the next initLiveView resolve its views again.
     */
    private void resetState() {
        handler.removeMessages(MSG_PREPARED);
        handler.removeMessages(MSG_ERROR);

        errorCount = 0;
        startTime = 0;
        viewInited = false;
    }

    public void updateView(SvVideoInfoEntity.DataBean opusInfo, boolean refresh) {
        if (opusInfo == null) {
            return;
        }
        if (isBlockedByTopPop()) {
            return;
        }

        // A different item replaces this one: the old item is copied into preOneSliceInfo and its
        // own room id is zeroed. Binding the same item again copies that item instead.
        if (this.opusInfo != null && this.opusInfo != opusInfo) {
            this.preOneSliceInfo = this.opusInfo.clone();
            this.opusInfo.room_id = 0;
        } else {
            this.preOneSliceInfo = opusInfo.clone();
        }

        this.opusInfo = opusInfo;

        if (preOneSliceInfo != null && this.opusInfo != null) {
            Log.d("LivePreviewDelegate", "updateView room_id: " + this.opusInfo.room_id + ",name:" + this.opusInfo.nickname + " mPreOneSliceSvInfo.userid =" + preOneSliceInfo.userid
                    + " mOpusInfo.userid=" + this.opusInfo.userid + " isLoadInfo=" + refresh);
        }
        // Example: the user swipes from video A by uploader 7 (room 100) to video B by uploader 7
        // with room 0 while the preview is visible. syncPreLiveState copies room 100 into B, and
        // playback continues untouched. Passing refresh as true skips this shortcut.
        if (!refresh) {
            if (preOneSliceInfo != null && this.opusInfo != null
                    && preOneSliceInfo.userid == this.opusInfo.userid
                    && isLiveViewShown()) {// same user and the live view is still shown: only carry over the previous live state
                syncPreLiveState();
                return;
            }
        }

        Log.d("LivePreviewDelegate", "updateView  start  room_id: " + this.opusInfo.room_id + ",name:" + this.opusInfo.nickname + " mPreOneSliceSvInfo.userid =" + preOneSliceInfo.userid
                + " mOpusInfo.userid=" + this.opusInfo.userid + " isLoadInfo=" + refresh);


        // The item's cached stream info is reused, so refreshStream can play without fetching
        // again. With no room, or while hidden, the preview is released.
        streamInfo = this.opusInfo.mCurrentStreamInfo;
        if (this.opusInfo.room_id > 0 && visible) {
            tryGetStream();
        } else {
            release();
        }

    }

    private void syncPreLiveState() {

        if (this.opusInfo != null && this.preOneSliceInfo != null) {
            // Copies the previous live state only when the new item lacks a room and the previous
            // item had one. An item that already has a room keeps its own.
            if (this.opusInfo.room_id <= 0 && this.preOneSliceInfo.room_id > 0) {
                FxLog.debug("syncPreLiveState " + this.preOneSliceInfo.room_id);
                this.opusInfo.room_id = this.preOneSliceInfo.room_id;
                this.opusInfo.isStar = this.preOneSliceInfo.isStar;
                this.opusInfo.live_type = this.preOneSliceInfo.live_type;
            }
        }

    }

    /**
     * Binding uses the non-refresh path, which allows the same-uploader shortcut in updateView.
     */
    public void bindOpus(SvVideoInfoEntity.DataBean opusInfo) {
        updateView(opusInfo, false);
    }


    /**
     * Every ActiveState event releases the preview. The player listener is removed only when the
     * event reports active.
     */
    public void onEventMainThread(ActiveState activeState) {
        if (activeState != null) {
            if (activeState.isActive()) {
                unregisterListeners();
            }
        }
        release();
    }

    /**
     * Ignored while hidden. Only a status for the current uploader (pid equal to userid) is
     * applied. It then rebinds with refresh set, so the stream is fetched or released from the new
     * room id.
     */
    public void onEventMainThread(SvCCVideoLiveStatusEvent event) {
        if (!visible) {
            return;
        }

        if (event == null || event.mLiveStatus == null) {
            return;
        }
        if (opusInfo == null) {
            return;
        }

        SvLiveV2Entity.DataBean mLiveStatus = event.mLiveStatus;
        boolean hit = false;
        if (opusInfo.userid == mLiveStatus.pid) {
            hit = true;
        }

        if (DebugLog.isEnabled()) {
            DebugLog.d("LivePreviewDelegate", "SvCCVideoLiveStatusEvent: roomId =" + mLiveStatus.room_id
                    + ",userId= " + mLiveStatus.pid + ",hit = " + hit + ",mOpusInfo.userid=" + opusInfo.userid
                    + ",mOpusInfo.room_id=" + opusInfo.room_id + ",name=" + opusInfo.nickname);
        }
        if (hit) {
            opusInfo.updateLiveStatus(mLiveStatus);
            updateView(opusInfo, true);
        }
    }

    private boolean sizeChanged;

    private void tryGetStream() {
        if (this.opusInfo == null) {
            return;
        }
        // Clearing released here is the only way the handler starts processing messages again
        // after release.
        released = false;
        Log.d("LivePreviewDelegate", "tryGetStream ");
        // live_type 0 selects a PC room; any other value selects a mobile room.
        LiveRoomType type = opusInfo.getLive_type() == 0 ? LiveRoomType.PC : LiveRoomType.MOBILE;
        initLiveView();
        initPlayer();
        requestStream(type, opusInfo.getRoom_id());
    }

    boolean released = false;

    /**
     * Has a side effect: returns true only after releasing playback.
     */
    private boolean isBlockedByTopPop() {
        if (TopPopViewHolder.isVisible() || ShortVideoGuideForAnchorLayout.isShowing()) {
            release();//暂停停掉
            return true;
        }
        return false;
    }

    private void requestStream(LiveRoomType type, final long roomId) {

        if (requesting) {
            return;
        }
        requesting = true;
        // On success the layout mode comes from the stream info, and the stream is cached in both
        // places. refreshStream then plays it, because streamInfo is no longer null. Error and
        // finish both run the retry path.
        StreamFetcher.fetch(KGCommonApplication.getContext(), roomId, type.getType(), new StreamFetcher.StreamCallback() {
            @Override
            public void onSuccess(StreamInfo info, boolean isBanned) {
                if (isBlockedByTopPop()) {
                    return;
                }

                if (info != null) {
                    applyViewMode(info.getLayout());
                    streamInfo = info;
                    opusInfo.mCurrentStreamInfo = streamInfo;
                    refreshStream();
                }
                requesting = false;

            }

            @Override
            public void onError(int errorCode, String msg, ErrorType errorType) {
                onPlayError();
                requesting = false;
            }

            @Override
            public void onFinish() {
                onPlayError();
                requesting = false;
            }

        });
    }

    private void refreshStream() {
        // Nothing happens while hidden, before the renderer is ready, or without a positive room
        // id. Missing stream info triggers a fetch; cached info is played.
        if (!visible || !rendererReady || opusInfo == null || opusInfo.getRoom_id() <= 0) {
            return;
        }
        if (streamInfo == null) {
            LiveRoomType roomType = opusInfo.getLive_type() == 0 ? LiveRoomType.PC : LiveRoomType.MOBILE;
            requestStream(roomType, opusInfo.getRoom_id());
        } else {
            startStreamWithNetworkCheck();
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateLayoutMode() {
        if (!viewInited) {
            return;
        }

        if (player != null && streamInfo != null) {
            // Width greater than height selects mode 2, otherwise mode 1. Example: 1280x720 gives
            // mode 2 at 50dp; 720x1280 gives mode 1 at 65dp. Zero sizes mean no frame size is
            // known yet, so no mode is applied.
            boolean isLandscape = player.getVideoWidth() > player.getVideoHeight();

            if (player.getVideoWidth() != 0 && player.getVideoHeight() != 0) {
                if (isLandscape) {
                    applyViewMode(2);
                } else {
                    applyViewMode(1);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the stream info and the release flag, so onResume can replay from the
        // cache.
        stopPlay();
        pausePlayView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStream();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop, hide, pause, detach the listener, then clear every queued message
        // so no handler call reaches released views.
        if (visible) {
            stopPlay();
        }
        hideLiveView();
        pausePlayView();
        unregisterListeners();

        handler.removeCallbacksAndMessages(null);

        if (renderer != null) {
            renderer.releaseRender();
            renderer = null;
            rendererReady = false;
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
            phoneListener = null;
        }
        if (playerView != null) {
            // The player itself is released in the callback passed to the view's onDestroy. The
            // null check below covers the case where that callback already ran.
            playerView.onDestroy(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                }
            });
            playerView.setOnClickListener(null);
        }

        if (player != null){
            player.setFirstFrameListener(null);
        }

        resetState();
    }

    public void release() {
        // Marks the delegate released so queued handler messages are ignored. It only stops and
        // hides; the shared player and renderer stay bound for a later tryGetStream.
        released = true;
        Log.d("LivePreviewDelegate", "release ");
        stopPlay();
        pausePlayView();
        hideLiveView();
    }

    @Override
    public void onClick(View v) {
        // A failure in the data collector is swallowed, so the click still opens the room.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {

        }
        onPlayerClick(v);
    }

    public void onPlayerClick(View view) {
        // Opens the live room only when the item has a positive room id.
        if (view.getId() == R.id.ljx) {
            if (opusInfo != null && opusInfo.getRoom_id() > 0) {
                fragment.openLiveRoom(getContext(), opusInfo);
            }
        }
    }

    private void onPlayError() {
        if (DebugLog.isDebug) {
            DebugLog.d("LivePreviewDelegate", "onPlayError: " + errorCount);
        }
        // Example: the first error at t=10000 ms starts the window. Errors at 10000 and 13000
        // (3000 ms in) each try the next address. At 16000 (6000 ms in) the stream info is dropped
        // instead, with no retry, and the next refreshStream fetches again.
        if (startTime <= 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        long time = SystemClock.elapsedRealtime() - startTime;
        if (DebugLog.isDebug) {
            DebugLog.d("LivePreviewDelegate", "time out:" + time);
        }
        if (time > 5000) {
            if (DebugLog.isDebug) {
                DebugLog.d("LivePreviewDelegate", "time out:" + time);
            }
            streamInfo = null;
            opusInfo.mCurrentStreamInfo = null;
        } else {
            if (streamInfo != null) {
                errorCount++;
                String src = streamInfo.nextStreamSrc();
                // After the last address, rewind wraps back to the first one, so retries cycle
                // through the list.
                if (TextUtils.isEmpty(src)) {
                    streamInfo.rewind();
                    src = streamInfo.nextStreamSrc();
                }
                setPlayerSource(src);
            }
        }
    }

    public void onCallIncoming() {
        stopPlay();
    }

    public void onCallIdle() {
        refreshStream();
    }

    /**
     * Schedules a layout check 500 ms later, replacing any check still pending.
     */
    public void scheduleFirstFrameCheck() {
        handler.removeMessages(MSG_CHECK_VIEW_MODE);
        handler.sendEmptyMessageDelayed(MSG_CHECK_VIEW_MODE, 500);
    }

    public boolean isLiveViewShown() {
        // Checks only the preview's own visibility, unlike isShown in showLiveView.
        return liveView != null && liveView.getVisibility() == View.VISIBLE;
    }


    public void releasePlayer() {
        release();
    }

    private void startStreamWithNetworkCheck() {
        // On Wi-Fi the stream plays at once. Otherwise it needs a ready network and a passing
        // flow-helper check; if that check fails, playback stops.
        if (DisplayUtil.isWifiConnected(KGCommonApplication.getContext())) {//isWifi
            playNextStreamSrc();
            return;
        }

        if (!UserPrefs.isNetworkReady()) {
            return;
        }
        if (!UnicomFlowHelper.checkAvailable(false)) {
            stopPlay();
            return;
        }
        playNextStreamSrc();
    }

    private void playNextStreamSrc() {
        // Rewinding first means every fresh start uses the first address. An empty address does
        // nothing, and there is no retry.
        streamInfo.rewind();
        String src = streamInfo.nextStreamSrc();
        if (isBlockedByTopPop()) {
            return;
        }

        if (!TextUtils.isEmpty(src)) {
            // Render, listeners and source are set up together. The progress bar stays until the
            // first rendered frame hides it.
            renderer.startRender();
            renderer.resumeRender();
            registerListeners();
            setPlayerSource(src);
            showProgress();
        }

    }

    public void checkVisibility() {
        // Follows the host fragment's user-visible hint only until the first visible setVisible
        // call with view and renderer ready.
        if (!livePending && hostFragment != null) {
            setVisible(hostFragment.getUserVisibleHint());
        }
    }

    private void onLiveHideEnd() {
    }
}
