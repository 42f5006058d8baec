/*
 * Plays audio ads through a lazily created singleton that owns its own player. startWrapper stores
 * the current ad, arms a one-minute timeout and hands the file to playFile, which opens a stream
 * and prepares either a local path or a network source. Player callbacks for info, error,
 * completion, preparation and seeking then update the accumulated play time and the ad tracker,
 * send broadcasts built from the current wrapper, and pass stop or error to the single listener.
 * sendPlayStatistics reports the accumulated time and resets it. markExitAdMode and askStop work
 * together with a delayed check that may clear the main player's queue.
 */
package com.zaltatro.framework.service;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.filemanager.StreamManager;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.FileStreamInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.statistics.core.task.FunctionTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.audioad.AudioAdTracker;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class AdPlayerManager extends BasePlayerManager {

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * builds the instance exactly once.
     */
    private static class InstanceHolder {
        private static AdPlayerManager INSTANCE = new AdPlayerManager();
    }

    public static AdPlayerManager getInstance() {
        return InstanceHolder.INSTANCE;

    }

    public interface AdPlayerListener {
        void onAdStopped();

        void onAdError(int errorType, int errorCode, String msg);
    }

    private final FileHolder trialFileHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(), "试听");
    /**
     * One settings object is reused and changed for every network stream, which is why playFile is
     * synchronized.
     */
    private KGPlayerSettings player2 = new KGPlayerSettings();

    /**
     * Volatile fields are read into a local before use, so a setListener(null) from another thread
     * cannot empty the field between the null check and the call.
     */
    private volatile AdPlayerListener listener;
    private InstructionHandler logger = new InstructionHandler("KGAdPlayerManager");
    private volatile KGMusicWrapper curWrapper;
    private static final long playTimeoutMillis = TimeUnit.MINUTES.toMillis(1);
    private Subscription exitSubscription;

    private long playStartTime;
    /**
     * Sum of the closed play intervals in milliseconds; playStartTime is 0 while no interval is
     * open.
     */
    private long playTimeMillis;
    /**
     * Set by markExitAdMode and consumed by the next askStop, which then skips the base stop once.
     */
    private volatile boolean exitAdModePending;
    /**
     * True from startWrapper until the first info event with extra 5 arrives.
     */
    private volatile boolean adPlaying;
    private AudioAdTracker adManager;
    /**
     * Reset for each wrapper; when false, sendPlayStatistics replaces the measured time with the
     * playback position.
     */
    private boolean hasSeeked;

    /**
     * Fires if no info with extra 5 cancels it within playTimeoutMillis of startWrapper; stop also
     * removes it.
     */
    private Runnable playTimeoutTask = new Runnable() {
        @Override
        public void run() {
            reportError(-1, 0, "play timeout: " + playTimeoutMillis);
        }
    };

    private AdPlayerManager() {
        initPlayer2(false);
    }

    /**
     * Base initialisation runs first; if it leaves player null, a KGPlayer is created and base
     * initialisation runs again so it acts on that player.
     */
    @Override
    protected void initPlayer2(boolean initOnly) {
        super.initPlayer2(initOnly);
        if (player == null) {
            player = new KGPlayer(KGCommonApplication.getContext());
            super.initPlayer2(initOnly);
        }
    }

    @Override
    public int getControllerId() {
        return 10;
    }

    @Override
    public boolean isAutoPlay() {
        return true;
    }

    @Override
    public boolean isCurrentController() {
        int playerOwner = PlayStateHelper.getPlayerOwner();
        // Owner 0 is also treated as this controller.
        return playerOwner == getControllerId() || playerOwner == 0;
    }

    public void markExitAdMode() {
        exitAdModePending = true;
    }

    /**
     * Whichever branch runs, the delayed exit check is scheduled.
     */
    @Override
    public void askStop() {
        if (!exitAdModePending) {
            super.askStop();

        } else {
            exitAdModePending = false;
        }
        scheduleExitAdMode();
    }

    /**
     * Cancels any pending check, so when calls come less than 500 ms apart only the latest one
     * runs. The check clears the main queue only if it is loaded and the owner is one of the
     * listed values; errors are ignored.
     */
    private void scheduleExitAdMode() {
        if (exitSubscription != null && !exitSubscription.isUnsubscribed()) {
            exitSubscription.unsubscribe();
        }
        exitSubscription = Observable.just("")
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("KGAdPlayerManager", "delayExitAdMode playerOwner:" + PlayStateHelper.getPlayerOwner());
                        }
                        if (PlayerManager.getInstance().isQueueLoaded()) {
                            int playerOwner = PlayStateHelper.getPlayerOwner();
                            if (playerOwner == 5 ||
                                    playerOwner == 2 ||
                                    playerOwner == 1 ||
                                    playerOwner == 4 ||
                                    playerOwner == 3 ||
                                    playerOwner == 9 ||
                                    playerOwner == 7 ||
                                    playerOwner == 8 ||
                                    playerOwner == 6) {
                                PlayerManager.getInstance().clearQueue();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    protected void notifySeekComplete() {
        super.notifySeekComplete();
        hasSeeked = true;
        broadcastChange("com.zaltatro.android.music.playstatechanged");
    }

    /**
     * The id extra is added only when both the wrapper and its ad info exist; the text extras fall
     * back to empty strings, and album is always empty.
     */
    private void broadcastChange(String what) {
        if (DebugLog.isDebug) {
            DebugLog.log("KGAdPlayerManager", "notifySimpleChange what:" + what);
        }
        Intent intent = new Intent(what);
        if (curWrapper != null && curWrapper.getAudioAdInfo() != null) {
            intent.putExtra("id", curWrapper.getAudioAdInfo().getAdId());
        }
        intent.putExtra("display", getDisplayName());
        intent.putExtra("artist", getArtist());
        intent.putExtra("album", "");
        intent.putExtra("track", getTrackName());
        BroadcastHelper.sendBroadcast(intent);
    }

    public KGMusicWrapper getCurWrapper() {
        return curWrapper;
    }

    public String getArtist() {
        if (curWrapper != null) {
            return curWrapper.getArtistName();
        }
        return "";
    }

    public String getTrackName() {
        if (curWrapper != null) {
            return curWrapper.getTrackName();
        }
        return "";
    }

    public String getDisplayName() {
        if (curWrapper != null) {
            return curWrapper.getDisplayName();
        }
        return "";
    }

    public void startWrapper(KGMusicWrapper wrapper) {
        // The timeout is re-armed and the seek flag reset before the null check, so they run even
        // for a null wrapper.
        logger.removeCallbacks(playTimeoutTask);
        logger.postDelayed(playTimeoutTask, playTimeoutMillis);
        curWrapper = wrapper;
        hasSeeked = false;
        if (wrapper == null) {
            return;
        }
        adPlaying = true;
        if (adManager == null) {
            adManager = new AudioAdTracker();
        }
        adManager.onLoad();

        // Start offset example: with a hash range of 1000..5000, a start position of 3000 gives
        // start 3000 and end 5000, while a start position of 6000 keeps start 1000. With no hash
        // offset, end stays 0 and a positive start position becomes the start.
        HashOffset hashOffset = wrapper.getHashOffset();
        long startOffset = 0;
        long endOffset = 0;
        if (hashOffset != null) {
            startOffset = hashOffset.getStartOffset();
            endOffset = hashOffset.getEndOffset();
            if (wrapper.getStartPosition() >= startOffset
                    && wrapper.getStartPosition() <= endOffset) {
                startOffset = wrapper.getStartPosition();
            }
        } else if (wrapper.getStartPosition() > 0) {
            startOffset = wrapper.getStartPosition();
        }
        // Playback begins only when the wrapper has a non-empty hash value; otherwise nothing is
        // prepared.
        if (!TextUtils.isEmpty(wrapper.getHashValue())) {
            playFile(wrapper.getKGFile(), trialFileHolder, startOffset, endOffset);
        }

    }

    /** Skips the playing ad: it ends as a completed one, and the listener takes the main player up. */
    public void playNext() {
        // The listener is read before stop so that the same instance is notified afterwards.
        AdPlayerListener l = this.listener;
        stop();
        if (l != null) {
            l.onAdStopped();
        }
    }

    public long getPosition() {
        return getCurrentPosition();
    }

    public void setListener(AdPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        super.stop();

        // Stopping cancels the pending timeout, so a stopped ad never reports a timeout error.
        logger.removeCallbacks(playTimeoutTask);

        if (adManager != null) {
            adManager.onStop();
        }

    }


    @Override
    public void play() {
        // The tracker is told about a resume only when playback moves from not playing to playing;
        // pause below mirrors this check.
        if (adManager != null && !isPlaying()) {
            adManager.onResume();
        }
        super.play();
    }

    @Override
    public void pause() {
        if (adManager != null && isPlaying()) {
            adManager.onPause();
        }
        super.pause();
    }

    /**
     * A player error stops the tracker and reaches the listener through reportError, which also
     * closes the open play interval.
     */
    @Override
    protected void handleError(int what, int extra) {
        super.handleError(what, extra);
        if (adManager != null) {
            adManager.onStop();
        }
        reportError(what, extra, "err from player");
    }

    @Override
    protected void handleInfo(int what, int extra, String data) {
        super.handleInfo(what, extra, data);
        DebugLog.log("KGAdPlayerManager", "onInfo-what: " + what + ", extra: " + extra + ", data: " + data);
        // For what 2, updatePlayTime opens an interval on extra 5 and closes one on extra 6. While
        // adPlaying is set, the first extra 5 broadcasts and clears the flag. After that, extras
        // 5, 6 and 8 broadcast unless the event repeats an extra 5.
        if (what == 2) {
            updatePlayTime(extra);
            if (extra == 5) {
                logger.removeCallbacks(playTimeoutTask);
            }
            if (extra == 5
                    || extra == 6
                    || extra == 8) {
                if (!adPlaying && !isDuplicateInfo(what, extra)) {
                    broadcastChange("com.zaltatro.android.music.playstatechanged");
                }
                if (adPlaying && extra == 5) {
                    broadcastChange("com.zaltatro.android.music.playstatechanged");
                    this.adPlaying = false;
                }

            }
        }
        // Every info event is recorded, including those with other what values, so a duplicate is
        // judged only against the event just before it.
        lastInfo = new LastPlayInfo(what, extra);
    }

    private boolean isDuplicateInfo(int what, int extra) {
        LastPlayInfo lastInfo = this.lastInfo;
        // Only a repeated extra 5 counts as a duplicate.
        return extra == 5 && lastInfo != null && what == lastInfo.what && extra == lastInfo.extra;
    }

    private LastPlayInfo lastInfo;

    private static class LastPlayInfo {
        private int what;

        private int extra;

        LastPlayInfo(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }
    }

    private void reportError(int what, int extra, String msg) {
        DebugLog.log("KGAdPlayerManager", "onError-what: " + what + ", extra: " + extra + ", msg: " + msg);
        // Closes the open interval so that time spent before the error is counted.
        updatePlayTime(6);
        AdPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onAdError(what, extra, msg);
        }
    }

    /**
     * Completion notifies the tracker, closes the play interval and tells the listener that the ad
     * has stopped.
     */
    @Override
    protected void handleCompletion() {
        super.handleCompletion();
        if (adManager != null) {
            adManager.onComplete();
        }
        updatePlayTime(6);
        AdPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onAdStopped();
        }
    }

    /**
     * Example: an interval opened at 10000 and closed at 13500 adds 3500. A close with no open
     * interval changes nothing, and a second open replaces the start time, so the earlier open
     * time is lost.
     */
    private void updatePlayTime(int state) {
        if (state == 5) {
            playStartTime = SystemClock.elapsedRealtime();
            if (DebugLog.isDebug) {
                DebugLog.log("KGAdPlayerManager", "calculationPlayTime start mStartTime:" + playStartTime);
            }
        } else if (state == 6) {
            if (playStartTime > 0) {
                playTimeMillis += SystemClock.elapsedRealtime() - playStartTime;
                playStartTime = 0;
                if (DebugLog.isDebug) {
                    DebugLog.log("KGAdPlayerManager", "calculationPlayTime mPlayTime:" + playTimeMillis);
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("KGAdPlayerManager", "no calculationPlayTime");
                }
            }
        }
    }

    void sendPlayStatistics(boolean completion) {
        if (DebugLog.isDebug) {
            DebugLog.log("KGAdPlayerManager", "sendPlayStatistics completion:" + completion + ",mPlayTime:" + playTimeMillis + ",mCurWrapper:" + (curWrapper != null) + ",mHaveSeek:" + hasSeeked);
        }
        // The open interval is closed first so that the time spent in the current playback is
        // included.
        updatePlayTime(6);
        // A report is sent only when time has accrued and both the wrapper and its ad info exist.
        if (playTimeMillis > 0 && curWrapper != null) {
            SimpleAudioAdInfo simpleAudioAdInfo = curWrapper.getAudioAdInfo();
            if (simpleAudioAdInfo != null) {
                FunctionTask functionTask = new FunctionTask(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_AD_PLAY);
                functionTask.setStatus(completion ? "完整播放" : "未完整播放");
                functionTask.setSvar1(String.valueOf(simpleAudioAdInfo.getAdId()));
                functionTask.setSt(String.valueOf(getDuration()));
                // Example: an ad that did not finish, at position 12000 with 11800 ms measured and
                // no seek, reports 12000 as its play time.
                long playPos = completion ? getDuration() : getCurrentPosition();
                functionTask.setSpt(String.valueOf(playPos));
                if (!hasSeeked) {
                    playTimeMillis = playPos;
                }
                functionTask.setIvarr2(String.valueOf(playTimeMillis));
                if (DebugLog.isDebug) {
                    DebugLog.log("KGAdPlayerManager", "sendPlayStatistics functionTask:" + functionTask.toString());
                }
                StatisticsReporter.send(functionTask);
            }
        }
        // The total is reset whether or not a report was sent.
        playTimeMillis = 0;
    }

    /**
     * Synchronized because the shared settings object is mutated here. A stream that is neither
     * local nor a network stream prepares nothing, and any exception is turned into a listener
     * error.
     */
    private synchronized void playFile(KGFile e, FileHolder hold, long startOffset, long endOffset) {
        if (e == null) {
            return;
        }
        try {
            FileStreamInfo info = StreamManager.createStream(e.getFileKey());
            if (info == null || !info.isCreated()) {
                // retry once after a short wait
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    DebugLog.logException(e2);
                }
                info = StreamManager.createStream(e.getFileKey());
                if (info == null || !info.isCreated()) {
                    reportError(-1, 0, "创建流失败");
                    return;
                }
            }
            // Both branches prepare asynchronously; the handlePrepared override then broadcasts
            // the state.
            if (info.isLocalFile()) {
                final String path = info.getFilePath();
                playLocalFile(path, startOffset, endOffset);
            } else if (info.isNetStream()) {
                player2.setSource(info.getUrl());
                player2.setFileHash(e.getHash());
                player2.setLength(info.getFileSize());
                setDataSource(player2, startOffset, endOffset, new AudioTypeInfo(1, getPlaySpeedSetting()));
                prepareAsync();
            }
        } catch (Exception e2) {
            DebugLog.logException(e2);
            reportError(-1, 0, "play file error: " + e2.getMessage());
        }
    }

    @Override
    public void start() {
        super.start();
        if (adManager != null) {
            adManager.onStart();
        }
    }

    @Override
    protected void handlePrepared() {
        super.handlePrepared();
        // The mode-change broadcast is sent before the play-state broadcast.
        broadcastChange("com.zaltatro.android.music.ad_mode_changed");
        broadcastChange("com.zaltatro.android.music.playstatechanged");
    }

    private void playLocalFile(final String path, long startOffset, long endOffset) {
        // An empty path or a missing file is reported as an error instead of being passed to the
        // player.
        if (TextUtils.isEmpty(path) || !FileUtils2.isFileExist(path)) {
            reportError(-1, 0, "文件不存在");
            return;
        }
        setDataSource(path, startOffset, endOffset, new AudioTypeInfo(1, getPlaySpeedSetting()));
        prepareAsync();
    }
}
