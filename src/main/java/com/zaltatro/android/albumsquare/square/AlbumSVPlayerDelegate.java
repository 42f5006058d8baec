/*
 * Drives one AlbumSVPlayerView for album short videos: attachView binds the view and this
 * delegate's listeners, and setPlaySource builds a DataSource, pauses the app's playback service
 * and starts preparing and playing. Player callbacks are posted as messages to a PlayerHandler on
 * the main looper, which passes them back into dispatchMessage. Once a video is prepared, retries
 * reset and a play statistic becomes pending. On completion the video loops from position 0, and
 * an error may turn off hardware decoding, retry, switch player type or report failure. stopPlay
 * sends the pending statistic once, and setPlaySource does nothing until attachView has supplied a
 * view.
 */
package com.zaltatro.android.albumsquare.square;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.albumsquare.square.view.AlbumSVPlayerView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.SvDecodeConfigHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;

import java.lang.ref.WeakReference;

public class AlbumSVPlayerDelegate implements IPlayerView.ISurfaceUpdateListener {

    private static final String TAG = "AlbumSVPlayerDelegate";

    /**
     * Message ids routed by dispatchMessage; msgIdle and msgReserved are accepted but have no
     * action.
     */
    private final int msgIdle = 1020;
    private final int msgPrepared = 1030;
    private final int msgCompletion = 1040;
    private final int msgError = 1050;
    private final int msgReserved = 1060;
    private final int msgBufferingStart = 1070;
    private final int msgBufferingEnd = 1080;
    private final int msgFirstFrame = 1090;
    /**
     * Static, so it is shared by every delegate: after the first prepared video anywhere,
     * checkAccountState no longer acts.
     */
    private static boolean accountChecked;
    private int[] screenSize;
    /**
     * Counts retries of the current source in handlePlayError; it is reset to 0 on prepare,
     * completion, attach, detach and when retrying gives up.
     */
    private int retryTimes;
    private AlbumSVPlayerView videoView;
    private PlayerHandler handler;
    private DataSource dataSource;
    private ContainerDimenProvider dimenProvider;

    private String sourceUrl = "";

    /**
     * Read once per delegate; after handlePlayError clears it for error 20, every later DataSource
     * from this delegate asks for software decoding.
     */
    private boolean useHardware = SvDecodeConfigHelper.getInstance().isHardwareDecode();
    private PlayerStateCallback playCallback;
    /**
     * Set by handlePrepared and cleared by stopPlay after reporting, so each prepared video yields
     * at most one statistic.
     */
    private boolean statsPending = false;
    /**
     * Becomes true on the first completion, which marks the statistic as a full play.
     */
    private boolean fullPlayed = false;

    /**
     * Relays player events into handler messages so that state changes run on the main looper;
     * each relay is skipped when handler is null.
     */
    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {
        @Override
        public void onInfo(IVideoPlayer player, int i, int i1) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "PlayerListener onInfo ->  what -> " + i + " extra -> " + i1);
            }
        }

        @Override
        public void onBufferingStart(IVideoPlayer player, int i, int i1) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "PlayerListener onBufferingStart ->  mediaType -> " + i + " bufType -> " + i1);
            }
            if (handler != null) {
                handler.sendEmptyMessage(msgBufferingStart);
            }
        }

        @Override
        public void onBufferingUpdate(IVideoPlayer player, int i) {
        }

        @Override
        public void onBufferingEnd(IVideoPlayer player, int i) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "PlayerListener onBufferingEnd ->  i -> " + i);
            }
            if (handler != null) {
                handler.sendEmptyMessage(msgBufferingEnd);
            }
        }

        @Override
        public void onSeekComplete(IVideoPlayer player) {
        }

        @Override
        public void onCompletion(IVideoPlayer player) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "PlayerListener onCompletion");
            }
            if (handler != null) {
                handler.obtainMessage(msgCompletion).sendToTarget();
            }
        }

        @Override
        public void onStopped(IVideoPlayer player) {
        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer iVideoPlayer) {

        }

        @Override
        public boolean onError(IVideoPlayer player, int what, int extra) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "PlayerListener onError -> ---(what,extra)=" + what + "," + extra);
            }
            if (handler == null) {
                return false;
            }

            // The error codes travel in arg1 and arg2 so that handlePlayError receives both.
            android.os.Message msg = handler.obtainMessage(msgError);
            msg.arg1 = what;
            msg.arg2 = extra;

            msg.sendToTarget();
            return false;
        }

        @Override
        public void onPrepared(IVideoPlayer player) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "PlayerListener onPrepared");
            }
            if (handler != null) {
                // Drops a queued error that is not yet handled, so a stale error cannot stop or
                // retry a player that has just become ready.
                handler.removeMessages(msgError);
                handler.obtainMessage(msgPrepared).sendToTarget();
            }
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer player) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "PlayerListener onFirstFrameRender");
            }
            if (handler != null) {
                handler.sendEmptyMessage(msgFirstFrame);
            }
        }
    };

    /**
     * Ends the old session before binding the new view, so only one view at a time holds
     * playerListener and this surface listener.
     */
    public void attachView(AlbumSVPlayerView view, ContainerDimenProvider dimenProvider) {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "setVideoView");
        }
        // Must come before detachView, because stopPlay acts on the old videoView, which
        // detachView sets to null.
        stopPlay();
        detachView();
        this.videoView = view;
        this.dimenProvider = dimenProvider;
        bindListeners();
        retryTimes = 0;
    }

    /**
     * 播放视频
     */
    public void setPlaySource(String url, int decodeType) {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "setPlaySource source= " + url);
        }

        if (videoView == null) {
            return;
        }

        // Stops the current video first; stopPlay also reports the pending statistic for it.
        if (videoView.isPlaying() || videoView.isPausing()) {
            stopPlay();
        }

        if (url != null && url.startsWith("https")) {
            String https = "https";
            String httpStr = "http";
            String httpUrl = url.substring(https.length());
            httpUrl = httpStr + httpUrl;
            url = httpUrl;
        }
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "source = " + url);
        }

        // Kept so that retries in handlePlayError replay the same URL, already rewritten.
        sourceUrl = url;

        dataSource = new DataSource();
        dataSource.setPlayerType(decodeType);
        dataSource.setPath(sourceUrl);
        dataSource.setUseHardware(useHardware);
        // dimenProvider must be non-null here; attachView supplies it together with the view.
        videoView.setContainerDimen(1, dimenProvider.getWidth(), dimenProvider.getHeight());
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "setPlaySource: source=" + url);
        }

        // Pauses the app's playback service before the video starts; resumePlay does the same.
        PlaybackServiceUtil.pause(37);

        videoView.setDataSource(KGCommonApplication.getContext(), dataSource);
        videoView.prepareAsync();
        videoView.startPlay();
    }

    public void setPlayCallback(PlayerStateCallback callback) {
        this.playCallback = callback;
    }

    /**
     * Holds the delegate only weakly, so queued messages do not keep it alive; a message that
     * arrives after the delegate has been collected is dropped.
     */
    public static class PlayerHandler extends Handler {

        private final WeakReference<AlbumSVPlayerDelegate> ownerRef;

        public PlayerHandler(AlbumSVPlayerDelegate owner, Looper looper) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumSVPlayerDelegate owener = ownerRef.get();
            super.handleMessage(msg);

            if (owener != null) {
                owener.dispatchMessage(msg);
            }
        }
    }

    /**
     * The return value is always false and handleMessage ignores it.
     */
    private boolean dispatchMessage(android.os.Message msg) {
        switch (msg.what) {
            case msgIdle: {
                break;
            }
            case msgPrepared: {
                handlePrepared();
                break;
            }
            case msgCompletion: {
                // Completion loops the video: replay sets fullPlayed and restarts from 0, so it
                // repeats until it is stopped.
                replay();
                break;
            }
            case msgError: {
                handlePlayError(msg.arg1, msg.arg2);
                break;
            }
            case msgReserved: {
                break;
            }
            case msgBufferingStart: {
                handleBufferingStart();
                break;
            }
            case msgBufferingEnd: {
                handleBufferingEnd();
                break;
            }
            case msgFirstFrame: {
                handleFirstFrame();
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }

    private void handlePrepared() {
        retryTimes = 0;
        if (playCallback != null) {
            playCallback.onPrepared();
        }
        // A fresh pending statistic for each prepared video, starting as not fully played.
        statsPending = true;
        fullPlayed = false;
        checkAccountState();
    }

    // 只在第一次准备完成时执行一次
    private void checkAccountState() {
        // Resets only if this is the first prepare and BusinessUtil reports that a reset is
        // needed; the flag is set either way, so later prepares skip the check.
        if (!accountChecked && BusinessUtil.needsReset()) {
            BusinessUtil.reset();
            BusinessUtil.setActive(true);
        }
        accountChecked = true;
    }

    private void handleFirstFrame() {
        if (playCallback != null) {
            playCallback.onFirstFrame();
        }
    }

    /**
     * retryTimes is cleared because a full play shows the source works.
     */
    private void replay() {
        fullPlayed = true;
        retryTimes = 0;
        if (videoView != null) {
            videoView.seekTo(0);
            videoView.startPlay();
        }
    }

    private void handlePlayError(int what, int extra) {
        // Stops first, which also sends any pending statistic, before any retry builds a new
        // source.
        stopPlay();
        // Error 20 on hardware only clears useHardware and does not restart here; the next
        // setPlaySource builds a software-decoded source.
        if (what == 20 && dataSource.isUseHardware()) {
            useHardware = false;
        } else {
            // Reached with error 3, or with any error on player type 1. Codes 1, 3, 31, 4 and 10
            // retry on type 0 up to three times, with retryTimes going 0→1→2→3, and the fourth
            // error reports onPlayError; any other code reports at once.
            if (what == 3 || dataSource.getPlayerType() == 1) {
                DebugLog.log(TAG, "real PlayerListener onError -> ---(what,extra)=" + what + "," + extra);
                if (what == 1 || what == 3 || what == 31 || what == 4 || what == 10) {
                    if (retryTimes < 3) {
                        retryTimes++;
                        if (DebugLog.isDebug) {
                            DebugLog.trace(TAG, "播放出错重试 mSVRetryTimes:" + retryTimes);
                        }
                        setPlaySource(sourceUrl, 0);
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.trace(TAG, "播放出错，重试无效");
                        }
                        retryTimes = 0;
                        stopPlay();

                        if (playCallback != null) {
                            playCallback.onPlayError();
                        }
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.trace(TAG, "其他播放错误");
                    }
                    retryTimes = 0;
                    stopPlay();
                    if (playCallback != null) {
                        playCallback.onPlayError();
                    }
                }
            } else {
                // A non-3 error on a type other than 1 switches to type 1 without counting a
                // retry. With error 1 every time: type 0 → type 1 → retry 1 on type 0 → type 1 →
                // retry 2, and so on.
                setPlaySource(sourceUrl, 1);
            }
        }
    }

    private void bindListeners() {
        if (videoView != null) {
            videoView.setPlayerListener(playerListener);
            videoView.setSurfaceUpdateListener(this);
        }
    }

    /**
     * Unbinds the view's listeners and clears queued messages, so events already posted for the
     * old view are not handled; it does not stop playback, which is why attachView calls stopPlay
     * first.
     */
    public void detachView() {
        if (videoView != null) {
            videoView.setPlayerListener(null);
            videoView.setSurfaceUpdateListener(null);
            videoView = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        retryTimes = 0;
    }

    public void resumePlay() {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "startPlayFromCurrent");
        }
        PlaybackServiceUtil.pause(37);
        if (videoView != null) {
            videoView.startPlay();
        }
    }

    /**
     * The report is sent even without a view, as long as a prepared video's statistic is pending;
     * svar1 tells full play apart from partial play.
     */
    public void stopPlay() {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "stopPlay");
        }
        if (videoView != null) {
            videoView.stopPlay();
        }
        if (statsPending) {
            if (DebugLog.isDebug) {
                DebugLog.trace(TAG, "上报播放统计");
            }
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.ALBUM_SV_PLAY)
                    .setSvar1(fullPlayed ? "完整播放" : "非完整播放"));
            statsPending = false;
        }
    }

    /** Set while the video stands paused because the app's music started. */
    private boolean pausedForMusic;

    /** The app's music started: a playing video gives way, as starting a video pauses the music. */
    public void onPlayStart() {
        // Only a video that is actually playing gets the flag, so onPlayStop never resumes a video
        // that was paused for another reason.
        if (videoView != null && videoView.isPlaying()) {
            pausePlay();
            pausedForMusic = true;
        }
    }

    /** The app's music stopped: a video that paused for it plays on. */
    public void onPlayStop() {
        if (pausedForMusic) {
            pausedForMusic = false;
            // Resumes only if the video is still paused; resumePlay pauses the playback service
            // again.
            if (videoView != null && videoView.isPausing()) {
                resumePlay();
            }
        }
    }

    public void pausePlay() {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "pausePlay");
        }
        if (videoView != null) {
            videoView.pausePlay();
        }
    }

    public void seekTo(final long seekPos) {
        DebugLog.trace(TAG, "seekTo seekPos= " + seekPos);
        if (videoView != null) {
            // The view takes an int, so the long position is narrowed.
            videoView.seekTo((int) seekPos);
        }
    }

    @Override
    public void onSurfaceUpdate() {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "onSurfaceUpdate");
        }
    }

    @Override
    public void onSurfaceDestory() {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "onSurfaceDestory");
        }
    }

    @Override
    public void onSurfaceAvailable() {
        if (DebugLog.isDebug) {
            DebugLog.trace(TAG, "onSurfaceAvailable");
        }
    }

    private void handleBufferingStart() {
    }

    private void handleBufferingEnd() {
    }

    public AlbumSVPlayerDelegate() {
        // Bound to the main looper, so dispatchMessage and every PlayerStateCallback call run on
        // the main thread, whichever thread builds the delegate.
        handler = new PlayerHandler(this, Looper.getMainLooper());
        screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
    }

    /**
     * Called on the main looper from handlePrepared, handleFirstFrame and the give-up branches of
     * handlePlayError.
     */
    public interface PlayerStateCallback {
        void onPrepared();

        void onPlayError();

        void onFirstFrame();
    }

    /**
     * Read on each setPlaySource for the container width and height given to the view.
     */
    public interface ContainerDimenProvider {
        int getWidth();

        int getHeight();
    }
}
