/*
 * Keeps a muted video, shown inside a rounded layout, in step with an ad whose audio plays through
 * the playback service. The player view is created lazily, and its prepared, first-frame and
 * seek-complete callbacks feed switchPlayStatus and checkSeekPosition. Those two compare the video
 * position with the ad-audio position and then play, pause, wait or seek again. A cover is shown
 * through CoverListener until a frame has rendered and the positions agree. The flags
 * needHideCover, firstFrameShown and seekPending carry this progress between callbacks and are
 * cleared when playback restarts or the surface is destroyed.
 */
package com.zaltatro.android.app.player.domain.adplayback;

import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.domain.audioad.SVVideoAdPlayerView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.wallet.RoundReleativeLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.SvDecodeConfigHelper;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.functions.Action1;

public class AudioAdVideoDelegate {

    private final RoundReleativeLayout roundLayout;
    /**
     * Set when the page resumes while the video is not playing, so that the next switchPlayStatus
     * that starts playback can hide the cover; cleared whenever playback starts there or playVideo
     * runs.
     */
    private boolean needHideCover;
    /**
     * True once a frame has rendered and been checked; every hideCover call in the sync logic is
     * gated on it, so the cover never lifts over a blank view.
     */
    private boolean firstFrameShown;
    /**
     * Set after a corrective seek for video that lags the audio, which blocks a second such seek
     * until a drag, a reset or surface loss clears it.
     */
    private boolean seekPending;
    private boolean locked;
    private CoverListener coverListener;
    private SimpleAudioAdInfo currentAdInfo;
    /**
     * Request ids already passed to playVideo; onPageResume uses this set so a reset-play request
     * restarts each ad only once.
     */
    private HashSet<String> playedAdIds;
    private SVVideoAdPlayerView playerView;

    /**
     * Player callbacks, mostly debug logging. Prepared mutes and hands over to switchPlayStatus,
     * first-frame render and seek-complete run the sync checks, and an error hides the video
     * behind the default cover.
     */
    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {

        @Override
        public void onInfo(IVideoPlayer mp, int what, int extra) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onInfo what:" + what + ",extra:" + extra);
            }
        }

        @Override
        public void onBufferingStart(IVideoPlayer mp, int what, int extra) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onBufferingStart what:" + what + ",extra:" + extra);
            }
        }

        @Override
        public void onBufferingEnd(IVideoPlayer mp, int what) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onBufferingEnd what:" + what);
            }
        }

        @Override
        public void onBufferingUpdate(IVideoPlayer mp, int percent) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onBufferingUpdate what:" + percent);
            }
        }

        @Override
        public void onCompletion(IVideoPlayer mp) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onCompletion");
            }
            playerView.onPlayStopped();
        }

        @Override
        public boolean onError(IVideoPlayer mp, int what, int extra) {
            if (DebugLog.isDebug) {
                logDebug(TAG, "onError what:" + what + ",extra:" + extra);
            }
            showDefaultIcon();
            // Returns false, reporting the error as not handled by this listener.
            return false;
        }

        @Override
        public void onPrepared(IVideoPlayer mp) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onPrepared");
            }
            // FeesLog -------------------------------------------------
            if (DebugLog.isDebug) {
                FeesLog.traceStep(TAG_PLAY, "onPrepared");
            }
            playerView.setVolume(0f);
            switchPlayStatus();
        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer mp) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onFirstFrameDemux");
            }
        }

        @Override
        public void onStopped(IVideoPlayer mp) {
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer mp) {
            if (DebugLog.isDebug) {
                logDebug(TAG, "onFirstFrameRender");
            }
            // FeesLog -------------------------------------------------
            if (DebugLog.isDebug) {
                FeesLog.traceStep(TAG_PLAY, "onFirstFrameRender");
                FeesLog.finishTrace(TAG_PLAY, "all");
            }
            checkFirstFrameRenderTime();
        }

        @Override
        public void onSeekComplete(IVideoPlayer mp) {
            if (DebugLog.isDebug) {
                FeesLog.finishTrace(TAG_SEEK, "onSeekComplete:");
            }
            checkSeekComplete();
        }

    };
    private final static String TAG = "Audio_ad_AudioAdVideoDelegate";
    private final static String TAG_PLAY = TAG + "_play";
    private final static String TAG_SEEK = TAG + "_seek";
    /**
     * Only surface loss acts: it clears all sync flags and hides the video, so the next play
     * starts from a fresh state.
     */
    private IPlayerView.ISurfaceUpdateListener surfaceListener = new IPlayerView.ISurfaceUpdateListener() {

        @Override
        public void onSurfaceUpdate() {
        }

        @Override
        public void onSurfaceDestory() {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onSurfaceDestory");
            }
            needHideCover = false;
            firstFrameShown = false;
            seekPending = false;
            showDefaultIcon();
            playerView.onPlayStopped();
        }

        @Override
        public void onSurfaceAvailable() {
            if (DebugLog.isDebug) {
                logInfo(TAG, "onSurfaceAvailable");
            }
        }
    };
    /**
     * rootView must contain the rounded layout; its corners are set to 15 dp, converted to pixels.
     */
    public AudioAdVideoDelegate(View rootView) {
        roundLayout = rootView.findViewById(R.id.gkz);
        roundLayout.setRoundPx(DisplayUtils.dpToPx(15.0F));
        playedAdIds = new HashSet<String>();
    }

    /**
     * The locked flag also picks the "-lock" or "-play" suffix used by the log tags.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        AudioAdManager.getInstance().setPlaying(locked);
    }

    public void setCoverListener(CoverListener coverListener) {
        this.coverListener = coverListener;
    }

    /**
     * 切换回来的时候, 根据数据变化而处理视频播放视图
     * 是否处于可观察状态/是否是新的广告/播放状态的变化, 进而执行不同的操作.
     *
     * @param needResetPlay 是否需要重新播放
     */
    public void onPageResume(SimpleAudioAdInfo audioAdInfo, boolean needResetPlay) {
        ensureVideoView();
        playerView.setPageVisible(true);
        if (DebugLog.isDebug) {
            logInfo(TAG, "pageResume isVisible:" + PlayerUtils.isViewVisible(roundLayout)
                    + ",isPlayingKGAd:" + PlaybackServiceUtil.isAdAudioPlaying() + ",needResetPlay:"
                    + needResetPlay);
        }
        // The reset is honoured only for a request id not yet played. For example, resuming twice
        // with the same ad and needResetPlay true restarts it on the first resume only.
        if (needResetPlay && !playedAdIds.contains(audioAdInfo.getRequestId())) {
            needResetPlay = true;
        } else {
            needResetPlay = false;
        }
        // A hidden layout or an honoured reset rebuilds playback from scratch through playVideo.
        if (!PlayerUtils.isViewVisible(roundLayout) || needResetPlay) {
            playVideo(audioAdInfo, needResetPlay);
            return;
        }
        // Already playing: hide the cover only if a frame has rendered. Not playing: defer hiding
        // to the next switchPlayStatus that starts playback.
        if (playerView.isPlaying()) {
            if (firstFrameShown) {
                hideCover();
            }
            playerView.resumeRender();
        } else {
            needHideCover = true;
        }
    }

    public void onPagePause() {
        ensureVideoView();
        if (DebugLog.isDebug) {
            logInfo(TAG, "pagePasue isPlaying:" + playerView.isPlaying());
        }
        // The cover is left alone while the video plays, so a paused page still shows live frames
        // when it returns.
        if (!playerView.isPlaying()) {
            showCover();
        }
        playerView.setPageVisible(false);
    }

    /**
     * Playback does not start here. prepareAsync is followed by a seek, and onPrepared later calls
     * switchPlayStatus, which starts the video only while the ad audio plays.
     */
    public void playVideo(SimpleAudioAdInfo simpleAudioAdInfo, boolean resetPlay) {
        ensureVideoView();
        if (DebugLog.isDebug) {
            logInfo(TAG, "start playVideo resetSetup:" + resetPlay);
        }
        // FeesLog -------------------------------------------------
        if (DebugLog.isDebug) {
            FeesLog.beginTrace(TAG_PLAY);
        }
        needHideCover = false;
        currentAdInfo = simpleAudioAdInfo;
        playedAdIds.add(currentAdInfo.getRequestId());
        resetVideoTextureView();
        DataSource mDataSource = new DataSource();
        mDataSource.setPath(simpleAudioAdInfo.getMediaFilesLocalPath());
        // Hardware decoding is used unless soft decode is configured.
        mDataSource.setUseHardware(!SvDecodeConfigHelper.isSoftDecode());
        mDataSource.setPlayerType(0);
        playerView.setPageVisible(true);
        playerView.setDataSource(KGCommonApplication.getContext(), mDataSource);
        playerView.prepareAsync();
        AudioAdManager.getInstance().registerListener(playerView);
        AudioAdManager.getInstance().setPlayMode(currentAdInfo.getAdId());
        AudioAdManager.getInstance().setPlaying(true);
        // FeesLog -------------------------------------------------
        if (DebugLog.isDebug) {
            FeesLog.traceStep(TAG_PLAY, "prepareAsync");
        }
        int seekPos = 0;
        // On reset, the ad audio is also rewound to 0 so both streams start together; otherwise
        // the video seeks to the audio's current position, for example 12000 ms.
        if (resetPlay) {
            PlaybackServiceUtil.seekAdAudio(0);
        } else {
            seekPos = (int) PlaybackServiceUtil.getAdAudioPosition();
        }
        seekTo(seekPos);
        // FeesLog -------------------------------------------------
        if (DebugLog.isDebug) {
            FeesLog.traceStep(TAG_PLAY, "seek");
        }
    }

    /**
     * Safe to call before the view exists: the cover is shown and the layout hidden regardless,
     * and stopPlay runs only for a view in playback state.
     */
    public void hideAndStopPlay() {
        if (DebugLog.isDebug) {
            logInfo(TAG, "hideViewAndStopPlay isInPlaybackState:" + (playerView != null ?
                    playerView.isInPlaybackState() : " null "));
        }
        showDefaultIcon();
        if (playerView != null && playerView.isInPlaybackState()) {
            playerView.stopPlay();
        }
    }

    /**
     * Follows the ad audio: video plays only while the audio plays and is paused otherwise. The
     * cover is hidden only when a deferred hide is pending and a frame has rendered.
     */
    public void switchPlayStatus() {
        ensureVideoView();
        if (DebugLog.isDebug) {
            long videoPosition = playerView.getPlayPositionMs();
            long adAudioPosition = PlaybackServiceUtil.getAdAudioPosition();
            logInfo(TAG, "switchPlayStatus positionKGAd:" + adAudioPosition + ", videoPosition:"
                    + videoPosition + "," + (videoPosition - adAudioPosition) + ",needHideCover:"
                    + needHideCover + ",mFirstFrameRenderShow:" + firstFrameShown);
        }
        // 广告音频在播时播放视频, 否则暂停.
        if (PlaybackServiceUtil.isAdAudioPlaying()) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "switchPlayStatus play");
            }
            playerView.startPlay();
            if (needHideCover && firstFrameShown) {
                hideCover();
            }
            needHideCover = false;
        } else {
            if (DebugLog.isDebug) {
                logInfo(TAG, "switchPlayStatus pause");
            }
            playerView.pausePlay();
        }
    }

    /**
     * Called after the user drags the audio position. Clearing seekPending lets checkSeekPosition
     * issue a fresh corrective seek if the new seek still lags.
     */
    public void refreshSVByDrag() {
        ensureVideoView();
        if (DebugLog.isDebug) {
            logInfo(TAG, "refreshSVByDrag");
        }
        seekPending = false;
        int seekPos = (int) PlaybackServiceUtil.getAdAudioPosition();
        seekTo(seekPos);
    }

    /**
     * Always pauses the video first; switchPlayStatus or a delayed check restarts it after the
     * seek completes.
     */
    private void seekTo(int position) {
        // FeesLog -------------------------------------------------
        if (DebugLog.isDebug) {
            FeesLog.beginTrace(TAG_SEEK);
        }
        playerView.pausePlay();
        // While the audio plays, the target is pushed 400 ms past the given position, so the video
        // lands ahead. For example, audio at 5000 gives a seek to 5400, and checkSeekPosition
        // later waits out the lead.
        if (PlaybackServiceUtil.isAdAudioPlaying()) {
            position += 400;
        }
        if (DebugLog.isDebug) {
            logDebug(TAG, "seekTo seekPos:" + position + ", curPos:" + playerView.getPlayPositionMs()
                    + ",positionKGAd:" + PlaybackServiceUtil.getAdAudioPosition() + ",isPlayingKGAd:"
                    + PlaybackServiceUtil.isAdAudioPlaying());
        }
        playerView.seekTo(position);
    }

    /**
     * Shows the cover and also hides the video layout; resetVideoTextureView makes it visible
     * again.
     */
    private void showDefaultIcon() {
        if (DebugLog.isDebug) {
            logInfo(TAG, "showDefaultIcon");
        }
        showCover();
        PlayerUtils.hideViews(roundLayout);
    }

    private void showCover() {
        if (DebugLog.isDebug) {
            logInfo(TAG, "showCover");
        }
        if (coverListener != null) {
            coverListener.onShowCover();
        }
    }

    private void hideCover() {
        if (DebugLog.isDebug) {
            logDebug(TAG, "hideCover");
        }
        if (coverListener != null) {
            coverListener.onHideCover();
        }
    }

    /**
     * Creates the player view once, full size and vertically centred in the rounded layout, with
     * both listeners attached and volume 0. Public entry points call this first, so playerView is
     * non-null after them.
     */
    private void ensureVideoView() {
        if (playerView == null) {
            // FeesLog -------------------------------------------------
            if (DebugLog.isDebug) {
                FeesLog.beginTrace(TAG + (locked ? "-lock" : "-play") + "-checkVideoView");
            }
            playerView = new SVVideoAdPlayerView(roundLayout.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            roundLayout.addView(playerView, params);
            playerView.setSurfaceUpdateListener(surfaceListener);
            playerView.setPlayerListener(playerListener);
            playerView.setVolume(0f);
            // FeesLog -------------------------------------------------
            if (DebugLog.isDebug) {
                FeesLog.endTrace(TAG + (locked ? "-lock" : "-play") + "-checkVideoView");
            }
        }
    }

    /**
     * Puts the cover over a visible layout and clears the frame and seek flags, so the first-frame
     * checks run again for the new source.
     */
    private void resetVideoTextureView() {
        if (DebugLog.isDebug) {
            logInfo(TAG, "resetKgTextureView");
        }
        showCover();
        PlayerUtils.showViews(roundLayout);
        firstFrameShown = false;
        seekPending = false;
    }

    /**
     * Chooses among play, delayed play or reseek by comparing positions. For example, video 1000
     * with audio 1150 (behind by under 200) plays at once. Video 5400 with audio 5100 (ahead by
     * 300) pauses and waits 300 ms. Video 5500 with audio 5100 reseeks when acceptResetSeekPos is
     * true. Video 3000 with audio 4000 reseeks once and sets seekPending.
     */
    private void checkSeekPosition(boolean acceptResetSeekPos) {
        long videoPosition = playerView.getPlayPositionMs();
        long adAudioPosition = PlaybackServiceUtil.getAdAudioPosition();
        if (DebugLog.isDebug) {
            logInfo(TAG, "checkSeekPositio positionKGAd:" + adAudioPosition + ", videoPosition:"
                    + videoPosition + "," + (videoPosition - adAudioPosition) + ",mFirstFrameRenderShow:"
                    + firstFrameShown);
        }
        // 先考虑向后快进的情况
        if (videoPosition > 0 && adAudioPosition > videoPosition
                && adAudioPosition - videoPosition < 200) {
            if (DebugLog.isDebug) {
                logInfo(TAG, "checkSeekPositio videoPosition backward");
            }
            switchPlayStatus();
            if (firstFrameShown) {
                hideCover();
            }
            return;
        }
        if (videoPosition >= adAudioPosition) {
            // sv 超前播了一点
            if (acceptResetSeekPos && videoPosition - adAudioPosition > 300) {
                if (DebugLog.isDebug) {
                    logDebug(TAG, "checkSeekPositio videoPosition > positionKGAd reset seek");
                }
                seekTo((int) PlaybackServiceUtil.getAdAudioPosition());// seek sv 到歌曲的位置
            } else {
                if (DebugLog.isDebug) {
                    logInfo(TAG, "checkSeekPositio delay play");
                }
                playerView.pausePlay();
                // 保持同步
                long delay = videoPosition - adAudioPosition;
                // Waits exactly the lead, so the audio has caught up with the paused video when
                // playback resumes.
                Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<Long>() {

                            @Override
                            public void call(Long t) {
                                if (DebugLog.isDebug) {
                                    logInfo(TAG, "checkSeekPositio delay switchPlayStatus");
                                }
                                switchPlayStatus();
                                if (firstFrameShown) {
                                    hideCover();
                                }
                            }
                        });
            }
        } else if (videoPosition > 0 && !seekPending) {
            if (DebugLog.isDebug) {
                logDebug(TAG, "checkSeekPositio positionKGAd > videoPosition reset seek");
            }
            int seekPos = (int) PlaybackServiceUtil.getAdAudioPosition();
            seekTo(seekPos);
            // seek pending 状态避免发送 seek
            seekPending = true;
        } else {
            switchPlayStatus();
            if (firstFrameShown) {
                hideCover();
            }
        }
    }

    /**
     * Seek completions before the first frame are ignored, because the first-frame check handles
     * that start. Later checks pass false, so they never reseek for a video that is ahead.
     */
    private void checkSeekComplete() {
        if (!firstFrameShown) {
            if (DebugLog.isDebug) {
                logDebug(TAG, "checkSeekComplete not show First Frame");
            }
            return;
        }
        // A position of 0 while the audio plays means the position is not yet reported. The video
        // is started and the check runs again after 100 ms.
        if (playerView.getPlayPositionMs() == 0 && PlaybackServiceUtil.isAdAudioPlaying()) {
            if (DebugLog.isDebug) {
                logDebug(TAG, "checkSeekComplete playPositionMs is 0");
            }
            playerView.startPlay();
            playerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        logDebug(TAG, "checkSeekComplete again check");
                    }
                    checkSeekPosition(false);
                }
            }, 100);
            return;
        }
        checkSeekPosition(false);
    }

    /**
     * Marks the first frame as shown and runs the one sync check that may reseek a video that is
     * too far ahead.
     */
    private void checkFirstFrameRenderTime() {
        // Same 0-position case as checkSeekComplete, but here the recheck comes after 50 ms and
        // firstFrameShown is set only when it runs.
        if (playerView.getPlayPositionMs() == 0 && PlaybackServiceUtil.isAdAudioPlaying()) {
            if (DebugLog.isDebug) {
                logDebug(TAG, "checkFirstFrameRenderTime playPositionMs is 0");
            }
            playerView.startPlay();
            playerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        logDebug(TAG, "checkFirstFrameRenderTime again check");
                    }
                    firstFrameShown = true;
                    checkSeekPosition(true);
                }
            }, 50);
            return;
        }
        firstFrameShown = true;
        checkSeekPosition(true);
    }

    /**
     * Both log helpers add the "-lock" or "-play" suffix, so output from the two modes can be told
     * apart.
     */
    private void logInfo(String tag, String log) {
        DebugLog.info(tag + (locked ? "-lock" : "-play"), log);
    }

    private void logDebug(String tag, String log) {
        DebugLog.d(tag + (locked ? "-lock" : "-play"), log);
    }
    
    /**
     * Receives cover show and hide requests; with no listener set, these requests are dropped.
     */
    public interface CoverListener {

        void onShowCover();

        void onHideCover();
    }

}
