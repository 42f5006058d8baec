package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.radio.runner.DiscoveryTagHelper;
import com.zaltatro.android.netmusic.radio.runner.EaseOutInterpolator;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.base.PlayerCallback;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kgplayer.error.PlayErrorCode;
import com.zaltatro.common.player.syncplayer.PartyStateListener;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.musicfees.MusicFeesTracker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.stats.PlayStatsReporter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.statistics.EventCollector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerManager extends AbstractPlayer {

    public static PlayerManager instance;
    public int pendingSeekPos;
    private boolean autoNext2;
    private PlayStateListener listener;
    private int playTypeCache;
    private int playStateCache;
    private volatile IntPair fadeController;
    public int bufferCount5;
    private volatile boolean echoPending;
    public volatile boolean buffering3;
    public boolean looping;
    private boolean isNetPlay = false;
    private volatile int repeatMode2 = 1;
    private int bufferPercent = 0;
    private boolean autoNext3 = false;
    public int bufferSize2 = 20;
    public long lastPosition = -1L;
    private String currentUrl;
    private boolean historyFlag;
    private int historyCounter;
    private PlayTracker playTracker;
    private StepTimer timing;
    private final AtomicInteger changeCounter;
    public final int statePaused;
    public final int stateStopped;
    public final int statePaused2;
    public final int stateSwitch;
    public final int stateIdle;
    public final int stateCompleted;
    public final int stateError;
    public final int statePreparing;
    public final int bufferSize;
    public final int bufferLimit;
    public final char[] charBuffer;
    private boolean adMode;
    private List<KGMusicWrapper> queue;
    private long bufferStartTime;
    private int bufferCount2;
    private boolean buffering;
    private int lastChannelId;
    private volatile boolean released;
    public int repeatMode;
    private boolean isOnline;
    private boolean autoPlay;
    private int kuqunPlayMode;
    PartyStateListener syncPlayer;
    protected PlayerCallback playerCallback;
    private Context context;
    public PlayerManager.PlaybackHandler handler;
    private final EventCollector healthStatistics;
    private final PlayerHelper playerHelper;
    private KGPlayerSettings playerSettings;
    private AudioDataHandler audioDataHandler;

    public void playFromPosition(int position) {
        pendingSeekPos = position;
        PlayModeSetting.getInstance().setLastPosition((long) position);
        // The FM player does not seek. The position is still saved, but pendingSeekPos is cleared
        // after the init and meta broadcasts.
        if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
            BroadcastHelper.sendBroadcast(new Intent("android.kugou.fm.playdata.complete.init"));
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.metachanged"));
            pendingSeekPos = 0;
        } else {
            KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentWrapper();
            if (wrapper != null) {
                updatePlayStage(38);
                playWrapperWithOffset(wrapper, false, pendingSeekPos);
            } else {
                ExceptionReporter.getInstance().report(11600063, 103);
            }
            // Runs whether or not a wrapper existed; a missing wrapper is only reported.
            setRestoreState(2);
        }
    }

    public boolean isAutoNext() {
        return autoNext3;
    }

    public void setAutoNext(boolean flag) {
        autoNext3 = flag;
    }

    public void setStatus(int i) {
        repeatMode2 = i;
    }

    public void applyPlayMode(final int mode, boolean isSave) {
        applyPlayModeFull(mode, true, isSave);
    }

    public void applyPlayModeFull(final int mode, boolean force, boolean isSave) {
        PlayMode p;
        switch (mode) {
            case 1:
                PlayModeRecorder.record(1);
                p = PlayMode.REPEAT_ALL;
                break;

            case 2:
                PlayModeRecorder.record(2);
                p = PlayMode.REPEAT_SINGLE;
                break;

            case 3:
                PlayModeRecorder.record(3);
                p = PlayMode.RANDOM;
                break;

            // Unknown modes are recorded and applied as REPEAT_ALL, but the raw mode value is
            // still what gets stored in the settings below.
            default:
                PlayModeRecorder.record(1);
                p = PlayMode.REPEAT_ALL;
                break;
        }
        PlayModeSetting.getInstance().setPlayMode(mode);
        if (isSave) {
            saveQueue(false);
            // Status changes only when saving and forced; applyPlayMode always forces.
            if (force)
                setStatus(p.getValue());
            showTipMessage("com.zaltatro.android.music.playmodechanged");
        }
        // Channel, kuqun and radio playback refresh their mode state even when nothing is saved.
        if (PlaybackServiceUtil.isPlayChannelMusic() || isKuqunMode() || isRadioCurrentlyPlaying())
            updatePlayModeState();
    }

    public int getBufferSize() {
        return bufferSize2;
    }

    public void setBufferSize(int i) {
        bufferSize2 = i;
    }

    private void stopSilently() {
        stopPlayback(false);
    }

    public boolean isBufferingState() {
        return isBuffering();
    }

    public boolean isBuffering() {
        return buffering3;
    }

    public synchronized void setBuffering(boolean flag) {
        buffering3 = flag;
    }

    @Override
    protected void onPlayStateChanged(boolean flag) {
        super.onPlayStateChanged(flag);
        PlayStateListener listener = this.listener;
        if (listener != null) {
            listener.onPlayStateChanged((KGMusicWrapper) getCurrentWrapper(), flag);
        }
        PlayStatsReporter.getInstance().setPlaying(flag);
    }

    @Override
    protected void handleCompletion() {
        playTracker.start();
        updatePlayStage(100);
        boolean flag = true;
        try {
            if (playerCallback != null && isKuqunMode()) {
                // In kuqun DJ mode with a single queued song the next song is not started here
                flag = !(PlaybackServiceUtil.isKuqunDJMode(kuqunPlayMode) && PlaybackServiceUtil.getQueueSize() == 1);
                playerCallback.onCompletion();
            }
        } catch (RemoteException remoteexception) {
            DebugLog.error(remoteexception);
        }
        EnvManager.addBehaviorPlayCount();
        if (getPlayType() == 1)
            EnvManager.addBehaviorRadioPlayCount();
        // Marked before moving on, so the next song start can tell it follows a completion.
        looping = true;
        if (flag)
            playNextSong();
    }

    @Override
    protected void resetQueueToCurrent() {
        // Afterwards the queue holds exactly one entry, the current wrapper.
        queue.clear();
        queue.add((KGMusicWrapper) getCurrentWrapper());
    }

    private void playNextSong() {
        // While radio is loading only a tip is shown, and the status is left unchanged.
        if (isRadioLoading()) {
            postMessage(getResourceString(R.string.show_tips_on_loading_mode));
        } else {
            setStatus(1);
            // The status is reset to 1 even when the queue turns out to be empty and nothing
            // plays.
            if (getPlayQueueSize() <= 0) {
                if (DebugLog.DEBUG)
                    DebugLog.info("KGPlayerManager", "No play queue");
                postMessage(getResourceString(R.string.tips_no_song_to_play));
                return;
            }
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.nextsong"), false);
        }
    }

    @Override
    public void onCompletion() {
        if (DebugLog.DEBUG)
            DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onCompletion: getCurrentPosition() = ").append(getCurrentPosition()).append("/getDuration=").append(getDuration()).toString());
        recordPlayStatus(3);
        int cur = getCurrentPosition();
        int total = getDuration();
        // Flags suspicious completions for reporting: a zero position or duration, or a stop
        // within the first 25 ms of a much longer track. Integer division is used, so cur 20 and
        // total 3000 gives 150 (reported), while cur 25 and total 2400 gives 96 (not reported).
        if (cur == 0 || total == 0 || cur > 0 && cur <= 25 && total / cur >= 100) {
            ExceptionReporter.getInstance().report(11708231, (new StringBuilder()).append(String.valueOf(total)).append(",").append(String.valueOf(cur)).toString());
        }
        showTipMessage("com.zaltatro.android.music.playstatechanged");
        // Set before super.onCompletion so the completion handling that follows sees an automatic
        // advance.
        autoNext2 = true;
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onCompletion();
        super.onCompletion();
    }

    @Override
    public void onError(int error, int errorType) {
        // State is reset and playback stopped before any branch, so every path, including the
        // early returns, leaves the player unprepared and stopped.
        prepared = false;
        bufferCount2 = 0;
        stopSilently();
        // The radio switch is locked on every error, before it is known which path handles it.
        MusicRadioManager.getInstance().setSwitchLocked(true);
        PlayErrorInfo errorInfoDto = new PlayErrorInfo();
        DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onError : what = ").append(error).append(", extra = ").append(errorType).append(", 当前歌曲名 = ").append(getPlayingHashValue()).toString());
        sendPlayerSession(7, -1, false);
        recordPlayStatus(3);
        if (DebugLog.DEBUG) {
            DebugLog.printStack(new Throwable());
        }
        if (syncPlayer != null && isPartyMode()) {
            syncPlayer.onError(error, errorType, null);
        }

        if (mediaPlayer instanceof KGPlayer && mediaPlayer != null) {
            // The resume path applies only when a network stream stops before its duration; a
            // local or finished stream falls through to the error switch.
            if (isNetPlay && isStreamActive() && getCurrentPosition() < getDuration()) {
                // A network stream broke off before the end: keep the position for resuming
                if (canResumeOnError() && NetworkUtils.isNetworkAvailable(context) &&
                        !NetworkUtils.isNetworkRestricted(context)) {
                    if (!handleStreamError())
                        cleanupPlayback();
                    // The break position is kept even when handleStreamError fails and cleanup
                    // runs; the early return means no error message is built for this case.
                    bufferStartTime = mediaPlayer.getCurrentPosition();
                    if (DebugLog.DEBUG) {
                        DebugLog.info("KGPlayerManager", "onError: savePositionForNotCompletion = " + bufferStartTime);
                    }
                    return;
                }
                // If both status and code are 0, the error is handed to handleNetPlayError and the
                // switch is skipped. This does not happen while rendering on DLNA or a
                // cross-platform player.
                if (mediaPlayer.getStreamStatus() == 0 && mediaPlayer.getStreamErrorCode() == 0 &&
                        !hasDlnaRenderer() && !isUsingCrossPlatformPlayer()) {
                    handleNetPlayError(mediaPlayer.getStreamStatus(), mediaPlayer.getStreamErrorCode());
                    return;
                }
            }
            DebugLog.info("KGPlayerManager",
                    "onError kgPlayer.getStreamStatus() = " + mediaPlayer.getStreamStatus() + ", kgPlayer.getStreamErrorCode() = " + mediaPlayer.getStreamErrorCode());
        }
        switch (error) {
            case 1:
                traceError((KGMusicWrapper) currentItem, 7, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_local_file_no_exist));
                errorInfoDto.setErrorCode(PlayErrorInfo.CODE_FILE_NOT_EXIST);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 2:
                traceError((KGMusicWrapper) currentItem, 8, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_filebroken_error));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 4:
                // A true result means the network error was handled there (for example by a
                // retry), so no failure is shown.
                if (handleNetPlayError(-1000, errorType)) {
                    return;
                }
                traceError((KGMusicWrapper) currentItem, 5, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_datasource_error));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 7:
            case 100:
                if (DebugLog.DEBUG)
                    DebugLog.warn((new StringBuilder()).append("SERVER_DIED--onError:what").append(error).toString());
                traceError((KGMusicWrapper) currentItem, 0, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_mediaplayer_unknow_error));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 24:
                traceError((KGMusicWrapper) currentItem, 20, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_init_audiotrack_failed));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1000:
                traceError((KGMusicWrapper) currentItem, 15, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_dlna_unsupported));
                errorInfoDto.setErrorCode(PlayErrorCode.ErrorCode_1200.getCode());
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1001:
                // Device loss only falls back to the local player when the PC client is not in
                // use; no error info is built, and only the state broadcast is sent.
                if (!IDLNATools.isKGPCUsing()) {
                    switchToLocalPlayer();
                    postMessage(getResourceString(R.string.info_play_dlan_device_lost));
                }
                startIntent(new Intent("com.zaltatro.android.music.playstatechanged"));
                break;

            case 1003:
                traceError((KGMusicWrapper) currentItem, 16, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_dlan_device_network_error));
                errorInfoDto.setErrorCode(PlayErrorCode.ErrorCode_1201.getCode());
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1005:
                traceError((KGMusicWrapper) currentItem, PlayErrorCode.ErrorCode_1005.getCode(), errorType);
                errorInfoDto.setMessage(getResourceString(R.string.comm_no_network));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1008:
                traceError((KGMusicWrapper) currentItem, 14, errorType);
                // Same message as case 1, but the raw error code is kept instead of
                // CODE_FILE_NOT_EXIST so the two causes stay apart.
                errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_local_file_no_exist));
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1029:
                traceError((KGMusicWrapper) currentItem, PlayErrorCode.ErrorCode_1029.getCode(), errorType);
                errorInfoDto.setMessage("会员专属歌曲不能免费试听，付费后畅享");
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1030:
                traceError((KGMusicWrapper) currentItem, PlayErrorCode.ErrorCode_1030.getCode(), errorType);
                errorInfoDto.setMessage("该歌曲需单独购买后畅享");
                errorInfoDto.setErrorCode(error);
                onPlayError(errorInfoDto, error, errorType);
                break;

            case 1031:
                traceError((KGMusicWrapper) currentItem, PlayErrorCode.ErrorCode_1031.getCode(), errorType);
                errorInfoDto.setMessage("网络异常，请稍后重试");
                errorInfoDto.setErrorCode(error);
                // The only case that goes through the retry variant; the others end in
                // onPlayError.
                onPlayErrorWithRetry(errorInfoDto, error, errorType, false);
                break;

            default:
                traceError((KGMusicWrapper) currentItem, error, errorType);
                errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_mediaplayer_error));
                errorInfoDto.setErrorCode(PlayErrorInfo.CODE_PLAYER_ERROR);
                onPlayError(errorInfoDto, error, errorType);
                // Unlisted codes are also reported with what and extra, since the generic message
                // hides them.
                SystemUtils.reportError(1200038, (new StringBuilder()).append("playErrorMsg: what = ").append(error).append(" extra = ").append(errorType).toString());
                break;
        }
    }

    @Override
    protected void onInfo(int what, int error, String mediaAddress) {
        super.onInfo(what, error, (String) null);
        if (DebugLog.DEBUG) {
            DebugLog.verbose("PlayerTrace", "onInfo: curTime=" + System.currentTimeMillis());
        }
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onStateChanged(what, error);
        switch (what) {
            case 0:
                sendPlayerSession(getSessionState(), 0, false);
                onBufferingStarted();
                PlayStatsReporter.getInstance().onBufferStart();
                if (isStreamActive() && isPlaying())
                    recordPlayStatus(2);
                break;

            case 1:
                sendPlayerSession(getSessionState(), 1, false);
                showTipMessage("com.zaltatro.android.buffering_resume_play");
                if (isKuqunMode()) {
                    PlayStatsReporter.getInstance().reportApm((KGMusicWrapper) currentItem, ApmDataEnum.APM_KUQUN_BUFFERING, true, null);
                } else {
                    PlayStatsReporter.getInstance().reportApm((KGMusicWrapper) currentItem, ApmDataEnum.APM_SONG_BUFFERING, true, null);
                }
                PlayStatsReporter.getInstance().onBufferEnd(isPlaying());
                if (isStreamActive() && isPlaying())
                    recordPlayStatus(1);
                break;

            case 2:
                // Only states 5, 6 and 8 reach the session; state 5 alone also records playing and
                // checks for a foreground service.
                if (error == 5 || error == 6 || error == 8) {
                    sendPlayerSession(error, -1, false);
                    if (error == 5) {
                        recordPlayStatus(1);
                        checkForegroundService();
                    }
                    // The state tip is shown only when no buffering count is pending and this is
                    // not the same playing info reported again.
                    if (bufferCount2 == 0 && !isSameError(what, error)) {
                        showTipMessage("com.zaltatro.android.music.playstatechanged");
                    }
                    // A playing state while a count is pending shows the tip once and clears the
                    // count, so the next state change is shown again.
                    if (bufferCount2 != 0 && error == 5) {
                        showTipMessage("com.zaltatro.android.music.playstatechanged");
                        bufferCount2 = 0;
                    }

                    showTipMessage("com.zaltatro.android.music.listchanged");
                }
                break;

            case 1000:
            case 1001:
            case 1002:
                ExceptionReporter.getInstance().report(11291606, (new StringBuilder()).append(String.valueOf(what)).append(",").append(String.valueOf(error)).toString());
                PlayStatsReporter.getInstance().reportApmWithInfo((KGMusicWrapper) currentItem, ApmDataEnum.APM_PLAYER_CATON, true, null, what, error);
                break;

            default:
                break;
        }
        // The last info is stored only after the switch, so isSameError in case 2 compares against
        // the previous info, not the one being handled now.
        fadeController = new IntPair(what, error);
    }

    /**
     * Checks in the background whether the process still runs a foreground service
     * and remembers when it does not.
     */
    private void checkForegroundService() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb;
                // Once a missing foreground service has been seen, later checks pass a null
                // builder and skip collecting details.
                if (PlayerManager.this.echoPending) {
                    sb = null;
                } else {
                    sb = new StringBuilder();
                }
                if (!SystemUtils.isForegroundServiceRunning(KGCommonApplication.getContext(), android.os.Process.myPid(), sb)) {
                    ServiceLog.write("KGPlayerManager", "has no ForegroundService: " + sb);
                    PlayerManager.this.echoPending = true;
                }
            }
        });
    }

    // Whether the same "playing" info was already the last one reported
    private boolean isSameError(int what, int extra) {
        // Read the volatile field once so both comparisons see the same pair.
        IntPair info = this.fadeController;
        // Only the "playing" state (extra 5) counts as a repeat; any other repeated state is never
        // treated as the same.
        return extra == 5 && info != null && what == info.first && extra == info.second;
    }

    @Override
    protected void onData(int what, int arg1, byte[] data) {
        super.onInfo(what, arg1, (String) null);
        // Only type 20 carries audio data; other types are passed to the superclass only.
        if (what == 20) {
            audioDataHandler.handleData(data);
        }
    }

    public void onBufferingStarted() {
        showTipMessage("com.zaltatro.android.play_buffering");
        if (isNetPlay) {
            EventCollector healthStatistics = this.healthStatistics;
            if (healthStatistics != null) {
                healthStatistics.onBufferPause();
            }
            // Counts buffering stalls of network play. The stall time is stored only from the
            // second stall on: the first stall gives count 1 and no timestamp, the second gives
            // count 2 and stores it.
            bufferCount5++;
            if (DebugLog.DEBUG)
                DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onBufferNotEnoughPause: 缓冲次数 = ").append(bufferCount5).toString());
            if (bufferCount5 > 1) {
                PlayStatsReporter.getInstance();
                PlayStatsReporter.lastBufferTime = SystemClock.elapsedRealtime();
            }
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.info("BufferTrace", "缓冲次数false");
            }
        }
        setAutoNext(true);
        // In radio mode every buffering start is reported as a download timeout (1020).
        if (isRadioMode()) {
            PlayErrorInfo errorInfoDto = new PlayErrorInfo();
            errorInfoDto.setMessage(getResourceString(R.string.info_play_failure_net_music_download_timeout));
            errorInfoDto.setErrorCode(PlayErrorCode.ErrorCode_1020.getCode());
            reportPlayError(errorInfoDto);
        }
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        if (isNetPlay) {
            showTipMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void onLoadResume() {
        super.onLoadResume();
        if (isNetPlay) {
            showTipMessage("com.zaltatro.android.music.startbuffer");
        }
    }

    @Override
    public void onSeekComplete() {
        DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onSeekComplete isPlaying:").append(isPlaying()).append(", CurrentPosition = ").append(getCurrentPosition()).toString());
        if (isStreamActive() && isPlaying())
            recordPlayStatus(1);
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onPlayEnd();

        // With DLNA or cross-platform rendering, the superclass seek handling is skipped and
        // pendingSeekPos is kept.
        if (!hasDlnaRenderer() && !isUsingCrossPlatformPlayer()) {
            super.onSeekComplete();
            sendPlayerSession(getSessionState(), 3, false);

            // The requested seek is done, so the position is cleared before the tips are sent.
            pendingSeekPos = 0;
            if (bufferCount2 == 0)
                showTipMessage("com.zaltatro.android.music.playstatechanged");

            showTipMessage("com.zaltatro.android.music.listchanged");
            PlayStatsReporter.getInstance().onSeekComplete(isPlaying());
        }
    }

    @Override
    public void onPrepared() {
        timing.addMark("e1");
        if (DebugLog.DEBUG)
            DebugLog.info("KGPlayerManager", "onPrepared");
        if (syncPlayer != null && isPartyMode())
            syncPlayer.onPrepared();

        // Remote rendering only records playing and resets the stop state. Buffer state, the
        // prepared flag and the superclass callback are left untouched.
        if (hasDlnaRenderer() || isUsingCrossPlatformPlayer()) {
            recordPlayStatus(1);
            resetAfterStop();
            MusicFeesTracker.track((KGMusicWrapper) getCurrentWrapper());
        } else {
            bufferPercent = 0;
            repeatMode = 0;
            buffering = false;
            if (isKuqunMode()) {
                PlayStatsReporter.getInstance().onKuqunPrepared(true, 0);
            }
            if (!TrackerInfo.hasTracker((KGMusicWrapper) currentItem)) {
                setCurrentWrapperFlag(false, 0);
            }
            // Set before handlePrepared and super.onPrepared so that code already sees a prepared
            // player.
            prepared = true;
            DebugLog.info("KGPlayerManager", (new StringBuilder()).append("onPreparedDo isNetplay ").append(isNetworkPlay()).append(", isPlaying:").append(isPlaying()).append(", CurrentPosition = ").append(getCurrentPosition()).toString());
            handlePrepared((long) getDuration());
            super.onPrepared();
            showTipMessage("com.zaltatro.android.buffering_resume_play");
            MusicFeesTracker.track((KGMusicWrapper) getCurrentWrapper());
            if (DiscoveryTagHelper.isEnabled()) {
                EaseOutInterpolator.notifyPrepared();
            }
            if (isNetPlay) {
                if (healthStatistics != null && currentItem != null) {
                    EnvManager.addNetSongPauseTotalNum();
                    healthStatistics.onPrepared(((KGMusicWrapper) currentItem).getSongId());
                }
            }
            applySpeedLimit();
            MusicRadioManager.getInstance().playRadioSong((KGMusicWrapper) getCurrentWrapper());
        }
    }

    public void setSuspended(boolean flag) {
        // true drives the media player and the tracker directly, bypassing start(); tracker states
        // 2 and 3 are recorded in that order.
        if (flag) {
            if (mediaPlayer != null)
                mediaPlayer.play();
            if (stateTracker != null) {
                stateTracker.track(2);
                stateTracker.track(3);
            }
        } else {
            start();
        }
    }

    public void setMuted2(boolean flag) {
        // true pauses the media player directly and records tracker state 4; false goes through
        // pause().
        if (flag) {
            if (mediaPlayer != null)
                mediaPlayer.pause();
            if (stateTracker != null)
                stateTracker.track(4);
        } else {
            pause();
        }
    }

    public void setPreviewing(boolean flag) {
        // true stops the media player directly but records the same tracker state 4 as a pause;
        // false goes through stop().
        if (flag) {
            if (mediaPlayer != null)
                mediaPlayer.stop();
            if (stateTracker != null)
                stateTracker.track(4);
        } else {
            stop();
        }
    }

    /**
     * Collects named time marks from elapsedRealtime, which keeps counting during sleep and is not
     * affected by wall-clock changes.
     */
    private static class StepTimer {

        private volatile long startTime;
        private volatile int code;
        private String tag;
        private long elapsed;
        private List<Pair<String, Long>> marks = new ArrayList<>();

        public void start() {
            reset();
            startTime = now();
        }

        public void markEnd() {
            addMark("e2");
        }

        public void setCode(int sub, int extra) {
            // Packs two values into one code, such as sub 3 and extra 2 giving 32. extra must stay
            // within 0 to 9 to keep codes distinct, because sub 1 with extra 12 also gives 22, the
            // same as sub 2 with extra 2.
            code = sub * 10 + extra;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void addMark(String key) {
            marks.add(new Pair(key, Long.valueOf(now())));
        }

        private long now() {
            return SystemClock.elapsedRealtime();
        }

        private void reset() {
            // -1 marks a timer that has not been started.
            startTime = -1L;
            code = 0;
            tag = null;
            elapsed = 0L;
            marks.clear();
        }

    }

    /**
     * The fields are written only in the constructor, so the volatile reference always publishes a
     * consistent pair.
     */
    private static class IntPair {

        private int first;
        private int second;

        public IntPair(int val1, int val2) {
            first = val1;
            second = val2;
        }
    }

    private static class LoadInfoHelper {

        private volatile LoadInfo reporter;
        private volatile boolean reportFailed;

        public void startReport(int type) {
            // The timeout is Integer.MAX_VALUE milliseconds, so the report does not time out on
            // its own.
            reporter = LoadReporter.builder().setType(type).setId(964257877).setTimeout(2147483647L).build();
            // Each new report clears the failure mark of the previous one.
            reportFailed = false;
        }

        public void reportSuccess() {
            // After markFailed, success is dropped until the next startReport. reportFailure has
            // no such guard.
            if (reportFailed) {
                if (DebugLog.DEBUG) {
                    DebugLog.debug("LoadInfoHelper", "reportSucc-HasReportFail");
                }
                return;
            }
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.success();
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug("LoadInfoHelper", "reportSucc");
            }
        }

        public void reportFailure() {
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.fail();
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug("LoadInfoHelper", "reportFail");
            }
        }

        public void markFailed() {
            reportFailed = true;
        }

    }

}
