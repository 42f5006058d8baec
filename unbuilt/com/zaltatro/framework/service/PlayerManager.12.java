package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.business.flow.FlowManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.IPlayerCallback;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kgplayer.error.PlayerErrorCode;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager;
import com.zaltatro.framework.musicfees.feesmgr.request.FeesRequest;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.playback.PlaybackStatistics;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.statistics.utils.ListenStatisticsUtil;
import com.zaltatro.framework.statistics.utils.PlayStatisticsUtil;
import java.util.ArrayList;
import java.util.List;

public class PlayerManager extends AbstractPlayer {

    private static final String TAG = "KGPlayerManager";
    private static boolean listChangedPending = false;
    private FeesManager2 feesManager;
    public int pendingSeekPos;
    private PlayStateListener listener;
    private int lastDuration;
    private long bufferStartTime;
    private volatile IntPair fadeController;
    private boolean cacheHit = false;
    private int currentQuality = QualityLevel.QUALITY_NONE.getValue();
    public long lastPosition = -1L;
    private BackgroundHelper defaultErrorHandler;
    private ServiceEventHandler alternateErrorHandler;
    private boolean isPreloading;
    private AdHelper adController;
    private StepTimer timing;
    public final int bufferLimit;
    public final int bufferSize;
    public final int maxPrevRetry;
    public final int retryLimit;
    private boolean autoPlayPending;
    private boolean cacheFlagV;
    private boolean cacheFlagX;
    private boolean cacheFlagY;
    private boolean buffering;
    private boolean hasRetried;
    public boolean autoNext;
    private long lastPlayTime;
    private int bufferCount;
    private boolean isOnline;
    public boolean isFinished;
    private boolean cacheFlagZ;
    private final List<WrapperSlot> listeners;
    protected IPlayerCallback playerCallback;
    private Context context;
    public PlayerManager.PlaybackHandler handler;
    private KGPlayerSettings playerSettings;
    private PlayDurationRecorder backgroundHelper;
    private AudioDataHandler audioDataHandler;

    private static class StepTimer {
        private volatile long startTime;
        private long elapsed;
        private volatile int code;
        private String tag;
        private List<Pair<String, Long>> marks = new ArrayList<Pair<String, Long>>();

        private void reset() {
            // -1 marks the timer as not started until start sets a real time.
            this.startTime = -1;
            this.code = 0;
            this.tag = null;
            this.elapsed = 0;
            this.marks.clear();
        }

        public void start() {
            reset();
            this.startTime = now();
        }

        public void addMark(String desc) {
            this.marks.add(new Pair<String, Long>(desc, now()));
        }

        public void markEnd() {
            this.addMark("e2");
        }

        private long now() {
            // elapsedRealtime is monotonic and unaffected by wall-clock changes, so differences
            // between marks stay valid.
            return SystemClock.elapsedRealtime();
        }

        public void setCode(int i, int j) {
            // Packs two values into one number, for example (3, 4) gives 34. j is expected to be
            // 0..9, because (2, 10) and (3, 0) would both give 30.
            this.code = i * 10 + j;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    @Override
    public void start() {
        // During an ad, start only logs. Neither playback nor any play statistics begin.
        if (adController.isAdRunning()) {
            ServiceLog.log(TAG, "start when ad");
        } else {
            super.start();
            PlaybackStatistics.getInstance().onStart();
            resetAfterStop();
            // Statistics read the item and position only after the base start has run.
            PlayStatisticsUtil.onStartPlay((KGMusicWrapper) getCurrentItem(), getPlayPosition());
            ListenStatisticsUtil.onStartPlay((KGMusicWrapper) getCurrentItem());
        }
    }

    @Override
    protected void onPlayStateChanged() {
        super.onPlayStateChanged();
        sendPlayerSession(getPlayState(), -1, false);
        try {
            // The callback fires only while isKuqunPlaying2 holds. A RemoteException from it is
            // logged, not rethrown, so the session update above still stands.
            if (playerCallback != null && isKuqunPlaying2()) {
                playerCallback.onStateChanged();
            }
        } catch (RemoteException e) {
            DebugLog.e(e);
        }
    }

    private boolean isStreamActive() {
        int streamStatus = kgPlayer.getStreamStatus();
        if (DebugLog.isDebug) DebugLog.i(TAG, "AudioPlayerStatus kgPlayer.getStreamStatus() = " + streamStatus + ", kgPlayer.getStreamErrorCode() = " + kgPlayer.getStreamErrorCode());
        // Statuses 3, 4 and 5 are the same set handleStreamError checks before looking at error
        // codes.
        if (streamStatus == 3 || streamStatus == 4 || streamStatus == 5) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for codes 109, 116 and 118 while the stream status is 3, 4 or 5. Anything
     * else returns false so the caller keeps handling the error.
     */
    private boolean handleStreamError() {
        int streamStatus = kgPlayer.getStreamStatus();
        int streamErrorCode = kgPlayer.getStreamErrorCode();

        if (DebugLog.isDebug) DebugLog.i(TAG, "AudioPlayerStatus kgPlayer.getStreamStatus() = " + streamStatus + ", kgPlayer.getStreamErrorCode() = " + streamErrorCode);

        if (streamStatus == 3 || streamStatus == 4 || streamStatus == 5) {
            if (streamErrorCode == 109) {
                // Without network the error is traced as type 12. With network but traffic
                // disallowed, playback is cleaned up and traffic protection is requested. With
                // both allowed, only statistics are recorded, and true is still returned.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // 当前网络不可用
                    PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_timeout));
                    errorInfo.setErrorCode(PlayErrorInfo.CODE_NO_NETWORK);

                    traceError((KGMusicWrapper) currentItem, 12, -1);
                } else if (!NetworkUtils.isTrafficAllowed(context)) {
                    cleanupPlayback();
                    startIntent(new Intent("com.zaltatro.android.action.traffic.protection"));
                }
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1022.getCode(), streamStatus, streamErrorCode);
                return true;
            } else if (streamErrorCode == 116) {
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1024.getCode(), streamStatus, streamErrorCode);
                cleanupPlayback();
                startIntent(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                return true;
            } else if (streamErrorCode == 118) {
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1013.getCode(), streamStatus, streamErrorCode);
                cleanupPlayback();
                startIntent(new Intent("com.zaltatro.android.action.traffic.protection"));
                return true;
            }
        }
        return false;
    }

    /**
     * Order: message, screen-on off, state and list broadcasts, then pausing the duration
     * recorder.
     */
    protected void cleanupPlayback() {
        showMessageRes(2);
        startIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra("screen_on", false));
        showTipMessage("com.zaltatro.android.music.playstatechanged");
        showTipMessage("com.zaltatro.android.music.listchanged");
        backgroundHelper.pause();
    }

    private void setCurrentWrapperFlag(boolean flag, int flag1) {
        if (currentItem != null) {
            // -1 leaves the fee flag untouched. The queue broadcast is sent only when the
            // restricted state actually changes.
            if (flag1 != -1) {
                ((KGMusicWrapper) currentItem).setFeeFlag(flag1);
            }
            if (((KGMusicWrapper) currentItem).isRestricted() != flag) {
                ((KGMusicWrapper) currentItem).setRestricted(flag);
                showTipMessage("com.zaltatro.android.music.queuechanged");
            }
        }
    }

    /**
     * Returns true when the error has been consumed here, and false when the caller should treat
     * it itself.
     */
    private boolean handleNetPlayError(int errorType, int errorCode) {
        int whichPlayer = errorType;
        int err = errorCode;

        if (DebugLog.isDebug) DebugLog.i(TAG, "onNetPlayError: eof = " + whichPlayer + ", errorCode = " + err);

        // Type 0 with code 0 is reported as a download timeout (1026) before FlowManager sees any
        // code.
        if (whichPlayer == 0 && err == 0) {
            PlayErrorInfo errorInfo = new PlayErrorInfo();
            errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_timeout));
            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1026.getCode());
            reportPlayError(errorInfo);
            return true;
        }

        // 将错误码报告给flowManager
        FlowManager.getInstance().onPlayErrorCode(err);

        switch (err) {
            case 6: {
                // Only reported when the network is usable and the data source was never prepared.
                // Otherwise false lets the caller continue.
                if (DisplayUtils.isNetworkUsable(context) && !PlaybackServiceUtil.isDataSourcePrepared()) {
                    PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_no_exit));
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1015.getCode());
                    reportPlayError(errorInfo);
                    return true;
                }
                return false;
            }

            case 107: {
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage("无法播放这首歌");
                errorInfo.setErrorCode(err);
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1028.getCode());
                traceError((KGMusicWrapper) currentItem, 11, -1);
                reportPlayError(errorInfo, whichPlayer, err);
                return true;
            }

            case 118: {
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1013.getCode(), whichPlayer, err);
                // With network present and not blocked, the current item is replayed from
                // lastDuration with reason 41. Otherwise the traffic-protection screen is
                // requested and isPreloading is set.
                if (canFallbackOffline()) {
                    KGMusicWrapper wrapper = (KGMusicWrapper) currentItem;
                    if (wrapper != null) {
                        setPrepareReason(41);
                        playWrapperWithOffset(wrapper, true, lastDuration);
                    } else {
                        ExceptionReporter.getInstance().report(11600063, 105);
                    }
                    return true;
                }
                isPreloading = true;
                startIntent(new Intent("com.zaltatro.android.action.traffic.protection"));
                return true;
            }

            case 19:
            case 121:
            case 123: {
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_forbidden));
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1017.getCode());
                // Marks the item restricted without touching its fee flag, then queues a fee query
                // for it.
                setCurrentWrapperFlag(true, -1);
                traceError((KGMusicWrapper) currentItem, 19, err);
                reportPlayError(errorInfo, whichPlayer, err);
                if (currentItem != null) {
                    FeesQueryManager.submit(
                            FeesRequest.create(((KGMusicWrapper) currentItem)
                                    .getHash(), ((KGMusicWrapper) currentItem).getName(),
                                    ((KGMusicWrapper) currentItem).getSongId(),
                                    ((KGMusicWrapper) currentItem).getAlbumId(),
                                    PurchaseUtils.isWrapperPaid((KGMusicWrapper) currentItem)));
                }
                return true;
            }

            case 102:
            case 103:
            case 126:
            case 127:
            case 128:
            case 129: {
                // Loading stops first on every path. Without a usable network this returns false.
                // With one, 1027 is reported if the player is ready, or if it is not ready but
                // still buffering. Not ready and not buffering returns false.
                stopLoading();
                if (DisplayUtils.isNetworkUsable(context)) {
                    if (!isReady()) {
                        if (isBuffering3()) {
                            PlayErrorInfo errorInfo = new PlayErrorInfo();
                            errorInfo.setMessage("抱歉，无法播放该歌曲");
                            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1027.getCode());

                            reportPlayError(errorInfo);
                            return true;
                        }
                        return false;
                    }

                    PlayErrorInfo errorInfo = new PlayErrorInfo();
                    errorInfo.setMessage("抱歉，无法播放该歌曲");
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1027.getCode());
                    reportPlayError(errorInfo);
                    return true;
                }
                return false;
            }

            case 115: {
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1010.getCode(), whichPlayer, err);
                // Code 115 only cancels buffering and records statistics. No error info is
                // reported.
                BroadcastHelper.send(new Intent("com.zaltatro.android.cancel_buffering"));
                return true;
            }

            case 18:
            case 21:
            case 120: {
                dispatchErrorCode(whichPlayer, err);
                return true;
            }

            case 20: {
                if (DebugLog.isDebug) {
                    DebugLog.i(TAG, "FileManagerErrorCode.TRACKER_M4A_NOTFOUND:");
                }
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1019.getCode(), whichPlayer, err);
                // Code 20 at low quality asks the handler, via instruction 12, for the same item
                // at standard quality. Any other quality falls through to the 116 branch, so
                // statistics then record both 1019 and 1024 for one error.
                if (currentQuality == QualityLevel.QUALITY_LOW.getValue()) {
                    KGMusicWrapper wrapper = (KGMusicWrapper) currentItem;
                    if (wrapper != null) {
                        handler.obtainInstruction(12, QualityLevel.QUALITY_STANDARD.getValue(), 0, wrapper).send();
                    } else {
                        ExceptionReporter.getInstance().report(11600063, 111);
                    }
                    return true;
                }
                // other qualities are handled like a missing offline file below
            }
            // fall through
            case 116: {
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1024.getCode(), whichPlayer, err);

                if (canFallbackOffline()) {
                    KGMusicWrapper wrapper = (KGMusicWrapper) currentItem;
                    if (wrapper != null) {
                        // Reason 40 marks a missing-offline-file retry, and reason 41 marks the
                        // traffic case at code 118.
                        setPrepareReason(40);
                        playWrapperWithOffset(wrapper, true, lastDuration);
                    } else {
                        ExceptionReporter.getInstance().report(11600063, 104);
                    }
                    return true;
                }
                isPreloading = true;
                startIntent(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                return true;
            }

            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31: {
                // The coupon wrapper may be null, and then the broadcast carries an empty coupon
                // ID.
                KGMusicWrapper wrapper = PlaybackStatistics.getInstance().getCouponWrapper();
                handleCouponFailed(wrapper);
                Intent intent = new Intent("com.zaltatro.android.use_coupon_failed");
                intent.putExtra("errorCode", err);
                intent.putExtra("couponID", wrapper == null ? "" : wrapper.getCouponId());
                BroadcastHelper.send(intent, false);
                PlaybackStatistics.getInstance().onError(PlayerErrorCode.ErrorCode_1301.getCode(), whichPlayer, err);
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                // 29, 30 and 31 get specific messages and 25 to 28 share the generic one. All of
                // them report 1301.
                if (29 == err) {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_not_exits));
                } else if (30 == err) {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_is_expired));
                } else if (31 == err) {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_has_used));
                } else {
                    errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_use_coupon_failed));
                }
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1301.getCode());
                reportPlayError(errorInfo);
                return true;
            }

            case 32: {
                startIntent(new Intent("com.zaltatro.android.action_play_gray_list_music"));
                traceError((KGMusicWrapper) currentItem, 13, err);
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1064.getCode());
                errorInfo.setMessage("灰名单歌曲");
                // Code 32 is reported without offering a retry.
                onPlayErrorWithRetry(errorInfo, whichPlayer, err, false);
                return true;
            }

            default: {
                // For 137, the file at the current item's path is deleted when its download state
                // is 1 and the file exists.
                if (err == 137) {
                    KGFileDownloadInfo downloadInfo = FileManager.getInstance()
                            .getDownloadInfo(((KGMusicWrapper) getCurrentItem()).getFileKey());
                    String filePath = ((KGMusicWrapper) getCurrentItem()).getFilePath();
                    if (downloadInfo.getDownloadState() == 1 && FileUtils2.exists(filePath)) {
                        FileUtils2.delete(filePath);
                    }
                }
                PlayErrorInfo errorInfo = new PlayErrorInfo();
                errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_timeout));
                if (err == 4096) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1051.getCode());
                } else if (err == 4097) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1052.getCode());
                } else if (err == 106) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1053.getCode());
                } else if (err == 119) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1054.getCode());
                } else if (err == 109) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1055.getCode());
                } else if (err == 110) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1056.getCode());
                } else if (err == 13) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1057.getCode());
                } else if (err == 14) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1058.getCode());
                } else if (err == 15) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1059.getCode());
                } else if (err == 16) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1060.getCode());
                } else if (err == 105) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1061.getCode());
                } else if (err == 22) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1062.getCode());
                } else if (err == 23) {
                    errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1063.getCode());
                } else {
                    // Unmapped codes are offset by 2000, for example 124 becomes 2124.
                    errorInfo.setErrorCode(err + 2000);
                }
                traceError((KGMusicWrapper) currentItem, 13, err);
                reportPlayError(errorInfo, whichPlayer, err);
                return true;
            }
        }
    }

    private void dispatchErrorCode(int whichPlayer, int errorCode) {
        ErrorHandler errorHandler = getActiveErrorHandler();
        errorHandler.handleError(whichPlayer, errorCode);
    }

    private ErrorHandler getActiveErrorHandler() {
        ErrorHandler errorHandler;
        // While audio effects are enabled, errors 18, 21 and 120 go to the alternate handler
        // instead of the default one.
        if (isAudioEffectEnabled()) {
            errorHandler = alternateErrorHandler;
        } else {
            errorHandler = getDefaultErrorHandler();
        }
        return errorHandler;
    }

    ErrorHandler getDefaultErrorHandler() {
        return defaultErrorHandler;
    }

    boolean tryReduceQualityOnAuthFail() {
        // A result above QUALITY_NONE means a lower quality to switch to exists. True is returned
        // even when the item is null, in which case only an exception report with 110 is sent.
        int qualityLevel = getAutoReduceSongQuality(-1, true);
        if (qualityLevel > QualityLevel.QUALITY_NONE.getValue()) {
            KGMusicWrapper wrapper = (KGMusicWrapper) currentItem;
            if (wrapper != null) {
                handler.obtainInstruction(12, qualityLevel, 0, wrapper).send();
            } else {
                ExceptionReporter.getInstance().report(11600063, 110);
            }
            ServiceLog.trace(TAG, "tryReduceQualityWhenAuthorizeFail: " + wrapper);
            return true;
        }
        return false;
    }

    void showNeedChargeError(int whichPlayer, int errorCode, boolean isShowRetry) {
        PlayErrorInfo errorInfo = new PlayErrorInfo();
        if (currentItem != null) {
            // The privilege decides the fee flag: 1 with the member message, 2 with the
            // single-purchase message. Restricted is cleared in both cases.
            if (MusicFeeUtils.isFlagOne((((KGMusicWrapper) currentItem).getPrivilege()))) {
                setCurrentWrapperFlag(false, 1);
                errorInfo.setMessage("会员专属歌曲不能免费试听，付费后畅享");
            } else {
                errorInfo.setMessage("该歌曲需单独购买后畅享");
                setCurrentWrapperFlag(false, 2);
            }
        } else {
            errorInfo.setMessage(context.getString(R.string.info_play_failure_net_music_download_needcharge));
        }
        // Only 18, 120 and 122 map to 1012 and 21 to 1025. Any other code leaves the error code of
        // the new PlayErrorInfo unchanged.
        if (errorCode == 18 || errorCode == 120 || errorCode == 122) {
            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1012.getCode());
        } else if (errorCode == 21) {
            errorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1025.getCode());
        }
        traceError((KGMusicWrapper) currentItem, 19, errorCode);
        onPlayErrorWithRetry(errorInfo, whichPlayer, errorCode, isShowRetry);
        DebugLog.debug("dev", "hahahaha");
        if (currentItem != null) {
            FeesQueryManager.submit(
                    FeesRequest.create(((KGMusicWrapper) currentItem)
                            .getHash(), ((KGMusicWrapper) currentItem).getName(),
                            ((KGMusicWrapper) currentItem).getSongId(),
                            ((KGMusicWrapper) currentItem).getAlbumId(),
                            PurchaseUtils.isWrapperPaid((KGMusicWrapper) currentItem)));
        }
    }

    private boolean canFallbackOffline() {
        // Offline fallback needs an available network and checkNetworkBlock(false) returning
        // false.
        return NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext()) && !checkNetworkBlock(false);
    }

    private void handlePrepared(long duration) {
        DebugLog.trace(TAG, "AAABB onPreparedDo--" + duration);
        // The end mark is taken first, so the timing covers exactly up to prepare.
        timing.markEnd();
        PlaybackStatistics.getInstance().onPrepared();
        if (cacheFlagV) {
            reloadSongWhenReady();
        }
        // cacheHit is consumed once per prepare, so the cache start and its broadcast happen at
        // most once.
        if (cacheHit) {
            cacheHit = false;
            PlaybackServiceUtil.startCache();
            // 此处发送这个广播，促使缓存信息刷新
            BroadcastHelper.send(new Intent("com.zaltatro.android.action.cache_complete"));
        }

        if (isBusy()) {
            if (DebugLog.isDebug) DebugLog.trace("dev-log", "KGPlayerManager--" + BusinessUtil.getStatus());
            // The reset comes before setActive(true), so the active state is never lost to a
            // reset.
            if (BusinessUtil.needsReset()) {
                BusinessUtil.reset();
                BusinessUtil.setActive(true);
            }

            try {
                // With neither cache flag set, a listener that has handled the event or a finished
                // state returns here. That also skips the duration and duplicate-record update
                // below.
                if (!cacheFlagX && !cacheFlagY) {

                    if (listener != null && listener.isHandled()) {
                        return;
                    }
                    if (isFinished) {
                        boolean listChanged = listChangedPending;
                        return;
                    }

                } else {
                    cacheFlagX = false;
                    // pendingSeekPos is consumed even when no seek is done, so a later prepare
                    // never replays a stale seek.
                    if (pendingSeekPos != 0) {
                        if (!isKuqunPlaying2()) {
                            seekTo(pendingSeekPos);
                        }
                        pendingSeekPos = 0;
                    }
                    // cacheFlagY starts playback at once. Otherwise playback is only marked
                    // pending, and only while the screen is on. Both cache flags end up cleared on
                    // this path.
                    if (cacheFlagY) {
                        startPlayback();
                    } else if (DisplayUtils.isScreenOn(getAppContext())) {
                        autoPlayPending = true;
                    }
                    cacheFlagY = false;
                }
            } catch (Exception ignored) {
                autoNext = false;
            }

            try {
                // The player reports milliseconds and the store takes whole seconds, for example
                // 245678 becomes 245.
                DownloadManager2.updateDuration(((KGMusicWrapper) getCurrentItem()).getFileKey(), (int) (duration / 1000L));
                DuplicateRecordDao.update(((KGMusicWrapper) currentItem).getHash());
            } catch (Exception e) {
                DebugLog.e(e);
            } catch (Error e) {
                DebugLog.e(e);
            }

        }

    }
}
