/*
 * Runs one mini-app audio player inside the support process. It keeps a play queue and plays each
 * song on the inherited engine, on a background thread, from a local file, a native core-player
 * stream or a fetched URL. Every play, pause, seek, buffer and stop is logged as a timestamped
 * status record; at trace points those records are folded into played and paused time and
 * submitted as a play statistics entity, with a second list for background play. Errors may lower
 * the song quality and replay it, or reach the PlaybackCallback and skip ahead up to twice. Each
 * instance takes an owner id from a static pool of five so headset broadcasts reach only it, and
 * destroy must run to return that id.
 */
package com.zaltatro.android.app.miniapp.engine.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.eq.preset.EffectManager;
import com.zaltatro.android.app.miniapp.engine.notification.MiniAppNotiManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.StreamFactory;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.PlayStreamInfo;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.Playable;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.player.kgplayer.KGPlayerEngine;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.HashKeyUtil;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.entity.PlayTraceEntity;
import com.zaltatro.framework.statistics.easytrace.entity.TraceState;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MiniAppPlayerManager extends AbstractPlayer<KGMusicWrapper> {

    private static final String TAG = "MiniAppPlayerManager";
    /**
     * Shared notification manager; notifyTracker asks it to refresh the notification for
     * sessionKey after each state change.
     */
    private MiniAppNotiManager playTracker;
    /**
     * One settings object reused for every core-player stream: playByCorePlayer overwrites its
     * stream, hash and local flag, and updateDownloadProgress writes its buffer percent only when
     * its hash matches the file.
     */
    private KGPlayerSettings currentStream = new KGPlayerSettings();

    /**
     * Set when a song starts so the next sendPlayBi submits a trace; pauseWithTrace clears it
     * after sending, and play or playMusicFrom set it again.
     */
    public boolean startSend;
    /**
     * Count of buffer-underrun pauses for the current song, reset by playNetMusic; from the second
     * one on, the APM prepare clock restarts.
     */
    public int bufferCount;
    /**
     * Tag attached to APM reports and trace entities; set by setTraceTag and left off the entity
     * when empty.
     */
    private String traceTag;
    /**
     * Volatile and read once into a local by notifyCallback, so a concurrent setCallback(null)
     * cannot null it between the check and the call.
     */
    private volatile PlaybackCallback callback;
    /**
     * Set by onCompletion; the next sendPlayBi uses the complete position as prepare time, resets
     * TraceState.playAction to 0 and clears this flag.
     */
    private boolean resetPending;
    /**
     * Identifies this player to the notification manager for updates and cancellation.
     */
    private final int sessionKey;

    private Context context = KGCommonApplication.getContext();

    /**
     * Consecutive error skips made by retryNext; reset to 0 by onPrepared, openSongList and
     * insertPlay, and by retryNext itself when it reaches 2.
     */
    private int retryCount = 0; // 重试次数
    /**
     * Taken at construction from the static pool 11 to 15; headset broadcasts carry it in
     * key_owner, and destroy returns it.
     */
    private int ownerId = allocateOwnerId();
    /**
     * Equalizer effects bound to this player; the isEqualizer methods and getEqualizerPreset only
     * delegate to it.
     */
    private EffectManager equalizer;

    /**
     * Whether retryNext shows the permission toast; set from the showToast argument of openSongs
     * and kept for later songs.
     */
    private boolean showErrorToast = true;
    /** The current song has prepared and not stopped or failed since. */
    private volatile boolean prepared;
    /**
     * Owner ids in use across all instances in the process; read and written only under the class
     * lock.
     */
    private static HashSet<Integer> occupiedOwnerIds = new HashSet<>();
    /** The last URL request failed and its error was already reported. */
    private boolean urlErrorReported;

    /**
     * Always initialises the base on its main-thread path, whatever onMainThread says. If the base
     * left player null, a KGPlayerEngine is created and the base initialisation runs again with it
     * in place.
     */
    @Override
    protected void initPlayer(boolean onMainThread) {
        super.initPlayer(true);
        if (player == null) {
            player = new KGPlayerEngine(KGCommonApplication.getContext());
            super.initPlayer(true);
        }
    }

    /**
     * Scans ids 11 to 15 under the class lock and claims the first free one, so at most five
     * instances hold an id at once and a sixth construction without a destroy throws
     * IllegalStateException. Example: with 11 and 12 taken, it returns 13.
     */
    private static int allocateOwnerId() {
        synchronized (MiniAppPlayerManager.class) {
            for (int i = 11; i <= 15; i++) {
                if (!occupiedOwnerIds.contains(i)) {
                    occupiedOwnerIds.add(i);
                    return i;
                }
            }
        }
        throw new IllegalStateException("小程序播放器对象已经超过 10 个");
    }

    /**
     * Throws RuntimeException outside the support process. The engine is initialised before the
     * headset receiver is registered, so commands from it act on an existing player; the receiver
     * stays registered until destroy.
     */
    MiniAppPlayerManager(int sessionKey) {
        if (!KGCommonApplication.isSupportProcess()) {
            // 不应该在主进程使用本类
            throw new RuntimeException("MiniAppPlayerManager can only used in SupportProcess!");
        }

        this.sessionKey = sessionKey;

        initPlayer(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.miniapp_headset_control");
        BroadcastHelper.registerReceiver(headsetReceiver, filter);

        playTracker = MiniAppNotiManager.getInstance();

        equalizer = new EffectManager(this);
    }

    /**
     * 推送当前播放状态
     */
    public void pushPlayState() {
        // Publishes 1 while playing and 0 otherwise.
        PlayStateHelper.setPlayState(isPlaying() ? 1 : 0);
    }

    /**
     * Stops playback, which records a stop status and sends the trace, then closes the player,
     * empties the queue and removes the notification. Unlike destroy, it keeps the headset
     * receiver and the owner id, so the instance still answers headset commands.
     */
    public void release() {
        stop();
        close(1);
        PlayQueue<KGMusicWrapper> list = playQueue;
        if (list != null) {
            list.clear();
        }
        if (playTracker != null) {
            playTracker.cancelNotification(sessionKey);
        }
    }

    /**
     * Acts only when the action matches and key_owner equals this instance's owner id; an intent
     * without key_owner counts as owner 11. Unknown commands are ignored, and any exception from a
     * command is printed and swallowed so it does not escape onReceive.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            int keyCode = intent.getIntExtra("keycode", 0);
            int ownerId = intent.getIntExtra("key_owner", 11);
            if (DebugLog.DEBUG) {
                DebugLog.trace(TAG, String.format(Locale.getDefault(), "cmd: %s, KeyCode: %d, owner: %d", cmd, keyCode, ownerId));
            }
            if ("com.zaltatro.miniapp_headset_control".equals(action) && MiniAppPlayerManager.this.ownerId == ownerId) {
                try {
                    if ("next".equals(cmd)) {
                        MiniAppPlayerManager.this.next();
                    } else if ("previous".equals(cmd)) {
                        MiniAppPlayerManager.this.previous();
                    } else if ("play".equals(cmd)) {
                        MiniAppPlayerManager.this.play();
                    } else if ("pause".equals(cmd)) {
                        MiniAppPlayerManager.this.pause();
                    } else if ("stop".equals(cmd)) {
                        MiniAppPlayerManager.this.stop();
                    } else if ("togglepause".equals(cmd)) {
                        MiniAppPlayerManager.this.togglePlayPause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Sets the trace action before pausing, because pause changes isPlaying: 5 when it was
     * playing, 7 when it was already paused. Then it sends the play trace and clears startSend, so
     * a second pause sends nothing until playback starts again.
     */
    public void pauseWithTrace() {
        if (isPlaying()) {
            TraceState.playAction = 5;
        } else {
            TraceState.playAction = 7;
        }
        pause();
        sendPlayBi(true);
    }


    /**
     * When true, every song status is also recorded in backStatusList for the background-play
     * trace.
     */
    private boolean backTraceEnabled = false;


    /**
     * Records a play status (1) in the back list when tracing is turned on while playing, else a
     * pause (2), which closes any open play span there.
     */
    public void setBackTraceEnabled(boolean backTraceEnabled) {
        this.backTraceEnabled = backTraceEnabled;
        addBackSongStatus((this.backTraceEnabled && isPlaying()) ? 1 : 2);
    }

    /**
     * Wraps the songs with the initiator and keeps showToast for later error toasts before opening
     * them.
     */
    public void openSongs(List<KGSong> songs, int pos, boolean replace, boolean autoStart, boolean showToast, Initiator initiator) {
        this.showErrorToast = showToast;
        openSongList(WrapperSlot.fromSongList(songs, initiator), pos, replace, autoStart);
    }

    /**
     * Cancels any pending load, fills the queue, selects pos and loads that song, starting it only
     * if autoStart. With a null list the queue is left as it was but pos is still selected.
     * retryCount is reset afterwards so the new list gets fresh retries.
     */
    public void openSongList(List<KGMusicWrapper> list, int pos, boolean replace, boolean autoStart) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "openSongList-size: " + (list == null ? 0 : list.size()) + ", pos: " + pos + ", replace: " + replace + ", autoStart: " + autoStart);
        }
        if (loadingTask != null) {
            loadingTask.cancel();
        }
        setPlayList(list, replace);

        playQueue.setCurrentIndex(pos);

        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            playMusic(wrapper, autoStart);
        }

        retryCount = 0;
    }

    /** Puts the songs in the queue: in place of those there (replace), else after them. */
    private void setPlayList(List<KGMusicWrapper> list, boolean replace) {
        if (list == null) {
            return;
        }
        if (replace) {
            playQueue.setList(list, true);
        } else {
            playQueue.append(list.toArray(new KGMusicWrapper[0]));
        }
    }

    /**
     * The replace flag becomes the play argument of insertPlay: true inserts and selects the songs
     * and plays the selected one, false queues them after the current song.
     */
    public void openSongArray(KGSong[] list, boolean replace, Initiator initiator) {
        insertPlay(WrapperSlot.fromSongArray(list, initiator), replace);
    }

    @Override
    public void askStop() {
        super.askStop();
    }

    /**
     * Releases the base player, unregisters the headset receiver, returns the owner id to the pool
     * under the class lock and removes the notification; the id is free for a new instance only
     * after this runs.
     */
    public void destroy() {
        super.release();
        BroadcastHelper.unregisterReceiver(headsetReceiver);
        synchronized (MiniAppPlayerManager.class) {
            occupiedOwnerIds.remove(ownerId);
        }
        if (playTracker != null) {
            playTracker.cancelNotification(sessionKey);
        }
    }

    /**
     * Null or empty input changes nothing and keeps retryCount. With play, the songs are inserted
     * and selected and the selected song starts. Otherwise they go right after the current index;
     * when nothing was selected (index below 0, so insertion at 0), index 0 is selected and
     * started.
     */
    public void insertPlay(KGMusicWrapper[] result, boolean play) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "insertPlay-size: " + (result == null ? 0 : result.length) + ", play: " + play);
        }
        if (result == null || result.length < 1) {
            return;
        }
        if (play) {
            playQueue.insertAndSelect(result);
            playMusic(getCurrentItem(), true);
        } else {
            playQueue.insertAt(playQueue.getCurrentIndex() + 1, result);
            if (playQueue.getCurrentIndex() < 0) {
                playQueue.setCurrentIndex(0);
                playMusic(getCurrentItem(), true);
            }
        }
        retryCount = 0;
    }

    @Override
    public int getPlayStatus() {
        return super.getPlayStatus();
    }

    @Override
    public int getAudioSessionId() {
        return super.getAudioSessionId();
    }

    /**
     * Maps the queue's mode numbers: 3 to RANDOM, 2 to REPEAT_SINGLE, 1 and any other value to
     * REPEAT_ALL.
     */
    public PlayMode getRepeatMode() {
        if (playQueue.getPlayMode() == 3) {
            return PlayMode.RANDOM;
        } else if (playQueue.getPlayMode() == 2) {
            return PlayMode.REPEAT_SINGLE;
        } else if (playQueue.getPlayMode() == 1) {
            return PlayMode.REPEAT_ALL;
        }
        return PlayMode.REPEAT_ALL;
    }

    /**
     * 0 when the queue has no current song.
     */
    public long getCurrentMixId() {
        KGMusicWrapper wrapper = getCurrentItem();
        return wrapper == null ? 0L : wrapper.getMixId();
    }

    /**
     * After the base play, marks the song as pending a trace if it was not, feeds PlayApmReporter
     * and resets its play-start clock to now, then refreshes the notification.
     */
    @Override
    public void play() {
        super.play();

        if (!getStartSend()) {
            setStartSend(true);
        }
        PlayApmReporter.getInstance().onPrepared();
        PlayApmReporter.getInstance().playStartTime = SystemClock.elapsedRealtime();
        notifyTracker();
    }

    @Override
    public void setCloseMode(int closeMode) {
        super.setCloseMode(closeMode);
    }

    @Override
    public void playRange(int startTime, int endTime, boolean autoStart) {
        super.playRange(startTime, endTime, autoStart);
    }


    /**
     * Same reporting as play but through PlayApmReporter.onStop, and without touching startSend.
     */
    @Override
    public void start() {
        super.start();

        PlayApmReporter.getInstance().onStop();
        PlayApmReporter.getInstance().playStartTime = SystemClock.elapsedRealtime();

        notifyTracker();
    }

    /**
     * Reports prepare time to APM, then records a pause status (2) before the base pause so the
     * record's time ends the current play span.
     */
    @Override
    public void pause() {
        PlayApmReporter.getInstance().reportPrepareTime(currentItem, ApmDataEnum.APM_MINI_APP_SONG_BUFFERING, false, "400001", traceTag);
        PlayApmReporter.getInstance().onResume();

        addSongStatus(2);
        super.pause();
        notifyTracker();
    }

    /**
     * Chooses by isPlaying at call time; the togglepause headset command comes here.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Order matters: the stop status and the play trace are produced before super.stop and before
     * prepared is cleared, because getPrepareTime returns -1 once prepared is false.
     */
    @Override
    public void stop() {
        addSongStatus(3);

        PlayApmReporter.getInstance().reportPrepareTime(currentItem, ApmDataEnum.APM_MINI_APP_SONG_BUFFERING, false, "400001", traceTag);
        PlayApmReporter.getInstance().onStopWithTag(traceTag);
        sendPlayBi(false);
        super.stop();
        prepared = false;
        notifyTracker();
    }

    /**
     * Sets trace action 1 before moving; traceSongPlay then reports the play start with the
     * "400001" code string.
     */
    @Override
    public void previous() {
        TraceState.playAction = 1;
        super.previous();
    }

    @Override
    public void next() {
        TraceState.playAction = 1;
        super.next();
    }


    @Override
    public void close(int closeMode) {
        super.close(closeMode);
    }

    /**
     * For engine 4 with a reducible code, tryReduceQuality has already replayed the song at a
     * lower quality, so nothing is reported. Otherwise APM gets the failure, prepared is cleared,
     * a stop status is recorded, the callback's error path runs (which may skip to the next song)
     * and a trace is sent with code engine * 1000 + errCode, e.g. engine 4, code 7 gives 4007.
     */
    @Override
    protected void onPlayerError(int engine, int errCode) {
        super.onPlayerError(engine, errCode);
        if (engine == 4 && isReducibleError(errCode)) {
            // 尝试降低音质
            return;
        }
        PlayErrorInfo errorInfo = new PlayErrorInfo();
        errorInfo.setErrorMsg("播放出错");
        errorInfo.setErrorType(PlayErrorInfo.TYPE_PLAYER);
        PlayApmReporter.getInstance().reportPrepareTime(currentItem, ApmDataEnum.APM_MINI_APP_SONG_BUFFERING, false, errorInfo.getErrorCode() + "", traceTag);
        PlayApmReporter.getInstance().reportPlayStart(currentItem, true, ApmDataEnum.APM_MINI_APP_SONG_BUFFERING_COUNT, false, errorInfo.getErrorCode() + "", traceTag);
        PlayApmReporter.getInstance().onPlayFinish(errorInfo.getErrorCode(), engine, errCode, traceTag);
        prepared = false;
        addSongStatus(3);
        onPlayError(engine + 20000, errCode, "player error");
        traceError(currentItem, engine, errCode);

    }


    /** Errors are handled in onPlayerError (a lower quality, or the retry of the next song), not by the queue. */
    @Override
    public void onError(int what, int extra) {
    }

    /**
     * True only for codes 18, 21 and 120 and only when a lower quality was actually started; the
     * check has that side effect, so it must run once per error.
     */
    private boolean isReducibleError(int errCode) {
        if (errCode == 18 || errCode == 21 || errCode == 120) {
            if (tryReduceQuality()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for one level below the current song's quality and switches when the result is above
     * QUALITY_NONE and the song has file info. Returns false with no current song or when no lower
     * level is allowed.
     */
    boolean tryReduceQuality() {
        KGMusicWrapper wrapper = currentItem;
        if (wrapper != null) {
            int quality = getAutoReduceQuality(wrapper.getQuality(), true);
            if (quality > QualityLevel.QUALITY_NONE.getValue() && wrapper.hasFileInfo()) {
                switchToQuality(wrapper, quality, isAutoPlay());
                ServiceLog.info(TAG, "tryReduceQualityWhenAuthorizeFail: " + wrapper);
                return true;
            }
        }
        return false;
    }

    /**
     * 自动降低音质的规则
     */
    private int getAutoReduceQuality(int propQuality, boolean downgrade) {
        int result = computeReducedQuality(propQuality, downgrade);
        ServiceLog.info(TAG, String.format("getAutoReduceSongQuality, from %s to %s, onReduce: %s", propQuality, result, downgrade));
        return result;
    }

    /**
     * 计算降低（或提高）一级后的音质
     */
    private int computeReducedQuality(int propQuality, boolean downgrade) {
        // The quality value is turned into a level number by MusicFeeUtils; the step is done on
        // levels and turned back into a quality value.
        int currentQuality = MusicFeeUtils.toLevel(QualityLevel.fromValue(propQuality));
        KGMusicWrapper wrapper = currentItem;
        // An online song with no local database record cannot change quality.
        if (wrapper != null) {
            if (wrapper.isOnline()) {
                // Looks the song up by mix id and hash first, then by music hash, before giving
                // up.
                KGMusic localMusic = KGMusicDao.findMusic(wrapper.getMixId(), wrapper.getHash());
                if (localMusic == null) {
                    localMusic = KGMusicDao.getKGMusicByMusicHash(wrapper.getMixId(), wrapper.getHash());
                }
                if (localMusic == null) {
                    return QualityLevel.QUALITY_NONE.getValue();
                }
            }
        }
        // Level 3 is never produced: a step landing on 3 becomes 2, and a step above 5 drops by
        // one. Examples: downgrade from 4 gives 3, then 2; upgrade from 5 gives 6, then 5;
        // downgrade from 1 gives 0, which yields QUALITY_NONE.
        int nextQuality = downgrade ? currentQuality - 1 : currentQuality + 1;
        if (nextQuality == 3) {
            nextQuality = 2;
        } else if (nextQuality > 5) {
            nextQuality = nextQuality - 1;
        }
        if (nextQuality > 0) {
            DebugLog.info(TAG, String.format("getAutoReduceSongQuality, currentQuality = %s, nextQuality = %s", currentQuality, nextQuality));
            return MusicFeeUtils.fromLevel(nextQuality).getValue();
        }
        return QualityLevel.QUALITY_NONE.getValue();
    }


    /**
     * Acts only while wrapper is still the current item and has file info, so a late error for a
     * song already replaced changes nothing. Sends play event 35, then replays the song from the
     * start; selected decides whether it starts on its own.
     */
    private void switchToQuality(KGMusicWrapper wrapper, int quality, boolean selected) {
        if (wrapper != null && currentItem != null && currentItem == wrapper && wrapper.hasFileInfo()) {
            wrapper.switchQuality(null, QualityLevel.fromValue(quality));
            sendPlayEvent(35);
            playMusic(wrapper, selected);
        }
    }

    /**
     * Marks the song prepared, which getPrepareTime and isPlaybackActive depend on, and resets
     * retryCount because a song loaded.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        prepared = true;
        retryCount = 0;

        PlayApmReporter.getInstance().onPause();
        notifyTracker();
    }

    /**
     * Maps engine info codes to status records and callbacks. what 2 carries a state in extra: 5
     * records play and calls onPlay, 6 calls onPause, 8 calls onSeeked. what 1 reports prepare
     * time and records play if playing; what 0 counts an underrun and records pause if playing, so
     * that stretch counts as paused time; 1002 adds a stall to the APM stats.
     */
    @Override
    protected void onInfo(int what, int extra, String desc) {
        super.onInfo(what, extra, desc);
        switch (what) {
            case 2:
                switch (extra) {
                    case 5:
                        addSongStatus(1);
                        notifyCallback(2);
                        notifyTracker();
                        break;
                    case 6:
                        notifyCallback(3);
                        notifyTracker();
                        break;
                    case 8:
                        notifyCallback(4);
                        break;
                }
                break;
            case 1:
                PlayApmReporter.getInstance().reportPrepareTime(currentItem, ApmDataEnum.APM_MINI_APP_SONG_BUFFERING, true, null, traceTag);
                PlayApmReporter.getInstance().onSeekEnd(isPlaying());
                if (isPlayerReady()) {
                    if (isPlaying()) {
                        addSongStatus(1);
                    }
                }
                break;
            case 0:
                onBufferNotEnoughPause();
                if (isPlayerReady()) {
                    if (isPlaying()) {
                        addSongStatus(2);
                    }
                }
                break;
            case 1002:
                PlayApmReporter.getInstance().accumulateCanton(currentItem, ApmDataEnum.APM_PLAYER_CATON, true, null, what, extra);
                break;

        }
    }

    /**
     * Records stop before the base completion handling, then notifies completion and flags
     * resetPending for the next trace.
     */
    @Override
    public void onCompletion() {
        addSongStatus(3);
        super.onCompletion();
        notifyCallback(5);
        resetPending = true;
    }

    @Override
    protected void onBufferStart(boolean isError) {
        super.onBufferStart(isError);
        PlayApmReporter.getInstance().onStartBuffer(isError);
    }


    /**
     * Null is allowed and silences notifications.
     */
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Codes: 1 error (also tries the next song), 2 play, 3 pause, 4 seeked, 5 complete; others are
     * ignored. The value given to the callback is the current song's mix id, 0 without a song. A
     * RemoteException from the callback is printed and dropped, and with no callback retryNext is
     * not reached either.
     */
    private void notifyCallback(int state) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "notifyCallback: " + state);
        }
        PlaybackCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        long positionMillis = getCurrentMixId();
        try {
            switch (state) {
                case 1:
                    callback.onError(positionMillis);
                    retryNext();
                    break;
                case 2:
                    callback.onPlay(positionMillis);
                    break;
                case 3:
                    callback.onPause(positionMillis);
                    break;
                case 4:
                    callback.onSeeked(positionMillis);
                    break;
                case 5:
                    callback.onComplete(positionMillis);
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips only in auto-play mode and at most twice in a row; it also stops once the count
     * reaches the queue size, so a one-song queue never skips and a two-song queue skips once.
     * Example with a queue of 5: error 1 gives count 1 and next; error 2 gives count 2 and next;
     * error 3 resets the count to 0 and stays put.
     */
    private void retryNext() {

        if (!isAutoPlay()) {
            return;
        }

        if (retryCount >= 2) { // retry 2
            retryCount = 0;
            return;
        }
        retryCount++;
        if (retryCount >= getQueueSize()) { // 防止出现播放列表 不断播放下一首的情况
            return;
        }
        if (showErrorToast) {
            ToastUtils.show(context, "暂未获得播放权限");
        }
        next();
    }

    /**
     * Casts to KGMusicWrapper, so any other Playable throws ClassCastException.
     */
    @Override
    public void play(Playable item, boolean autoStart) {
        playMusic((KGMusicWrapper) item, autoStart);
    }

    @Override
    public void playFrom(Playable item, boolean autoStart, long position) {
        playMusicFrom((KGMusicWrapper) item, autoStart, position);
    }

    /**
     * Starts from position 0; the flag is passed on as autoStart.
     */
    public void playMusic(KGMusicWrapper musicData, boolean withFadeOut) {
        playMusicFrom(musicData, withFadeOut, 0);
    }

    /**
     * Sets the new current item first, then stops and resets the engine on the calling thread. The
     * load runs on the background executor, where the synchronized playNetMusic makes loads run
     * one at a time and checks against currentItem drop a superseded song. Any exception there,
     * including the one a null wrapper causes, is reported as error 1. APM tracking restarts for
     * non-null songs.
     */
    public void playMusicFrom(final KGMusicWrapper wrapper, final boolean autoStart, final long startPos) {
        currentItem = wrapper;
        stop();
        reset();
        if (currentItem != null) {
            if (!getStartSend()) {
                setStartSend(true);
            }
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    playNetMusic(wrapper, autoStart, startPos, 0L);
                } catch (Exception e) {
                    reportError(1, Log.getStackTraceString(e));
                }
            }
        });
        if (wrapper != null) {
            PlayApmReporter.getInstance().prepareStartTime = 0L;
            PlayApmReporter.getInstance().startTracking(wrapper);
        }
    }

    /**
     * Logs, then takes the callback's error path (code 1, which may skip ahead) and refreshes the
     * notification; what and extra reach only the log.
     */
    private void onPlayError(int what, int extra, String desc) {
        ServiceLog.error(TAG, "onPlayError:" + what + ", " + extra + ", " + desc);
        notifyCallback(1);
        notifyTracker();
    }

    /**
     * Codes used in this class: 1 load exception, 2 no network, 3 region, 4 traffic or offline, 5
     * empty URL, 6 SD card removed, 7 SD card low, 8 stream failure, 9 missing file, 10000 plus
     * the server code for URL errors.
     */
    private void reportError(int what, String desc) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, what + ", " + desc);
        }
        onPlayError(what, 0, desc);
    }

    /**
     * Checks in order and reports only the first failure. With noSdCard true both SD-card checks
     * are skipped, so a device without a card can still stream by URL. showToast only controls the
     * offline or traffic broadcast.
     */
    private boolean checkPlayable(boolean showToast, boolean noSdCard) {
        boolean playable = true;
        if (!DisplayUtils.isNetworkAvailable(context)) {  //连接网络，error_code
            reportError(2, context.getString(R.string.c2a));
            playable = false;
        } else if (!NetworkChecker.isRegionAllowed()) { // 检测是否被限制访问酷狗服务器
            reportError(3, "该地区无法播放");
            playable = false;
        } else if (!noSdCard && !DisplayUtils.isSdCardMounted()) {
            reportError(6, "您已经拨出SD卡, 酷狗音乐暂时无法使用！");
            playable = false;
        } else if (!noSdCard && DisplayUtils.isSdCardLow()) { //SD卡未插入或空间不足
            reportError(7, "SD卡未插入或SD卡空间不足");
            playable = false;
        } else if (checkTrafficOrOffline(showToast)) {
            reportError(4, "traffic protect");
            playable = false;
        }
        return playable;
    }


    /**
     * Resets bufferCount for the new song. Uses the core player only when an SD card is mounted
     * and the native library loads; otherwise runs checkPlayable (without the SD checks when there
     * is no card) and plays a fetched URL.
     */
    protected synchronized void playNetMusic(KGMusicWrapper wrapper, boolean autoStart, long startPos, long endPos) {
        boolean noSdCard = !DisplayUtils.isSdCardMounted();
        ServiceLog.debug(TAG, "playNetMusic: " + wrapper.getDisplayName() + ",autoStart: " + autoStart + ",media: " + noSdCard + ",Start: " + startPos + ",End: " + endPos);
        bufferCount = 0;
        PlayApmReporter.getInstance().setPosition(3L);
        if (!noSdCard && isCorePlayerEnabled()) {
            playByCorePlayer(wrapper, autoStart, startPos, endPos);
        } else {
            if (!checkPlayable(autoStart, noSdCard))
                return;
            playByUrl(wrapper, autoStart, startPos, endPos);
        }
    }


    /**
     * 通过核心播放器播放：先获取流信息（失败时重试一次），
     * 本地文件直接播放，否则按流播放并更新下载进度
     */
    private void playByCorePlayer(KGMusicWrapper wrapper, boolean autoStart, long startPos, long endPos) {
        KGFile kgFile = wrapper.getKGFile();
        // Drops a load whose song was replaced while it waited.
        if (wrapper != currentItem) {
            return;
        }
        if (kgFile == null) {
            return;
        }

        FileHolder fileHolder = PlaybackConstants.FILE_HOLDER;
        fileHolder.setName("MiniApp");
        PlayStreamInfo streamInfo = StreamFactory.makeStream(wrapper.getKGFile(), fileHolder);
        // Sleeps one second on the background thread and tries once more before reporting error 8.
        if (streamInfo == null || !streamInfo.isReady()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                DebugLog.printException(e);
            }
            streamInfo = StreamFactory.makeStream(wrapper.getKGFile(), fileHolder);
            if (streamInfo == null || !streamInfo.isReady()) {
                reportError(8, "make stream fail");
                return;
            }
        }

        // Local streams skip the network checks; net streams also face the SD-card checks here,
        // since a card is mounted on this path.
        if (!streamInfo.isLocalStream()) {
            if (!checkPlayable(autoStart, false)) {
                return;
            }
        }

        // A valid path must also name an existing file, else error 9.
        if (streamInfo.isPathValid()) {
            String path = wrapper.getFilePath();
            if (TextUtils.isEmpty(path) || !FileUtils2.isFileExist(path)) {
                reportError(9, "no suck file");
                return;
            }
            //本地文件
            PlayApmReporter.getInstance().setPosition(1L);
            setDataSource(streamInfo.getPath(), startPos, endPos, new AudioTypeInfo(1, getPlaySpeedSetting()));
            ServiceLog.info(TAG, "playNetMusicByCorePlayer-PathValid, path: " + streamInfo.getPath());
            setAutoPlay(autoStart);
            prepareAsync();
        } else if (streamInfo.isStreamValid()) {
            ServiceLog.info(TAG, "playNetMusicByCorePlayer-StreamValid, isLocalStream: " + streamInfo.isLocalStream());
            // Overwrites the shared currentStream; the hash set here is what
            // updateDownloadProgress compares against.
            currentStream.setStream(streamInfo.getStream());
            currentStream.setFileHash(kgFile.getFileHash());
            currentStream.setLocalStream(streamInfo.isLocalStream());
            setDataSource(currentStream, startPos, endPos, new AudioTypeInfo(1, getPlaySpeedSetting()));
            setAutoPlay(autoStart);
            prepareAsync();
            // Net streams get their buffer percent seeded from the download manager; local ones
            // only mark the APM position.
            if (!streamInfo.isLocalStream()) {
                updateDownloadProgress(kgFile);
            } else {
                PlayApmReporter.getInstance().setPosition(1L);
            }
        } else {
            ServiceLog.info(TAG, "playNetMusicByCorePlayer-MakeNetStreamPtrInvalid");
            reportError(8, "make stream invalid");
        }
    }

    /**
     * The URL fetch can take time, so the song is compared with currentItem only after it and a
     * superseded song is dropped. An empty URL is reported as error 5 unless fetchPlayUrl already
     * reported the server error.
     */
    private void playByUrl(KGMusicWrapper wrapper, boolean autoStart, long startPos, long endPos) {
        String url = fetchPlayUrl(wrapper);
        if (!TextUtils.isEmpty(url)) {
            if (wrapper == currentItem) {
                setDataSource(url, startPos, endPos);
                setAutoPlay(autoStart);
                prepareAsync();
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.debug(TAG, "当前歌曲已经发生变化");
                }
            }
        } else if (!urlErrorReported) {
            reportError(5, "请求到的url为空");
        }
    }

    /**
     * Skips unless currentStream holds this file's hash. The percent is downloaded * 100 / total
     * in long math, e.g. 3,000,000 of 12,000,000 bytes gives 25; a zero total gives 0, and nothing
     * is set before any bytes are downloaded.
     */
    private void updateDownloadProgress(KGFile kgFile) {
        if (kgFile == null || currentStream == null || !currentStream.getFileHash().equals(kgFile.getFileHash())) {
            return;
        }
        KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(kgFile.getFileHash());
        long downloadedSize = downloadInfo != null ? downloadInfo.getDownloadedSize() : 0;
        long totalSize = kgFile.getFileSize();

        if (downloadedSize > 0) {
            currentStream.setBufferPercent(totalSize == 0 ? 0 : (int) (downloadedSize * 100 / totalSize));
        }
    }

    /**
     * Returns true when offline mode is on or traffic protection applies, checking offline mode
     * first and sending the matching dialog broadcast only if showToastor.
     */
    private boolean checkTrafficOrOffline(boolean showToastor) {
        boolean processed = false;


        // 检查是否离线模式
        if (!UserPrefs.isOnlineMode()) {
            if (showToastor) {
                Intent intent = new Intent("com.zaltatro.android.action.show_offline_dialog");
                BroadcastHelper.sendBroadcast(intent);
            }
            processed = true;
        } else if (DisplayUtils.isTrafficProtected(context)) {
            // 检查流量是否限制
            if (showToastor) {
                Intent intent = new Intent("com.zaltatro.android.action.traffic.protection");
                BroadcastHelper.sendBroadcast(intent);
            }
            processed = true;
        }
        return processed;
    }


    /**
     * Clears urlErrorReported first so the flag describes only this request. A null response
     * returns null without a report; a failed one is reported as 10000 plus its code, e.g. code 2
     * becomes 10002, and sets the flag.
     */
    private String fetchPlayUrl(KGMusicWrapper wrapper) {
        urlErrorReported = false;
        if (wrapper == null) {
            return null;
        }
        SongUrlRequestor helper = new SongUrlRequestor(wrapper, false, false);
        CommNetSongUrlInfo result = helper.fetchUrl();
        if (result == null) {
            return null;
        }
        if (result.isFailed()) {
            int errorCode = result.getErrorCode();
            String error = result.getErrorMsg();
            reportError(errorCode + 10000, error);
            urlErrorReported = true;
            return null;
        } else {
            return result.getUrl();
        }
    }


    public int getOwnerId() {
        return ownerId;
    }

    private void notifyTracker() {
        if (playTracker != null) {
            playTracker.updateNotification(sessionKey);
        }
    }


    /**
     * Sends nothing unless startSend is set. prepareTime is the prepare time, or 0 when negative
     * (getPrepareTime gives -1 before prepare); right after a completion it is replaced by the
     * complete position and the trace action is reset to 0. resetPending is cleared on every send.
     */
    private void sendPlayBi(boolean clearStartPlay) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "sendPlayBi afterSendSetFalse=" + clearStartPlay + ", startSend=" + startSend);
        }
        if (isSendingPlayBi()) {
            if (clearStartPlay) {
                setStartSend(false);
            }

            long prepareTime = this.getPrepareTime() <= 0 ? 0 : this.getPrepareTime();
            long completePosition = this.getCompletePosition();

            if (resetPending) {
                prepareTime = completePosition;
                TraceState.playAction = 0;
            }

            resetPending = false;

            traceCurrentSong(prepareTime, completePosition);
        }
    }


    private void traceCurrentSong(long prepareTime, long completePosition) {
        if (currentItem != null) {
            traceSongPlay(currentItem, prepareTime,
                    completePosition, 0);
        }
    }

    /**
     * Needs statistics enabled and a song. With errorCode 0 a play start is reported to APM, with
     * the "400001" code string when the last action was previous or next. doTrace receives -1 as
     * its error code and this errorCode as its action.
     */
    private void traceSongPlay(KGMusicWrapper wrapper, long prepareTime,
                               long completePosition, int errorCode) {
        if (!StatisticsReporter.isEnabled()) {
            return;
        }

        if (wrapper == null) {
            return;
        }
        String key = buildTraceKey(wrapper, errorCode);
        if (errorCode == 0) {
            if (TraceState.playAction == 1) {
                PlayApmReporter.getInstance().reportPlayStart(currentItem, true, ApmDataEnum.APM_MINI_APP_SONG_BUFFERING_COUNT, true, "400001", traceTag);
            } else {
                PlayApmReporter.getInstance().reportPlayStart(currentItem, true, ApmDataEnum.APM_MINI_APP_SONG_BUFFERING_COUNT, true, "", traceTag);
            }
        }
        doTrace(wrapper, key, prepareTime, completePosition, -1,
                errorCode);
    }

    /**
     * Needs trace reporting enabled and a song; the code combines module and error as module *
     * 1000 + errorcode, e.g. module 4 and error 18 give 4018, while the key is built with error 0.
     */
    private void traceError(KGMusicWrapper wrapper, int module, int errorcode) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "traceError-" + module + ", " + errorcode + ", song:\n"
                    + (wrapper == null ? null : wrapper.getDebugInfo()));
        }

        if (!StatisticsReporter.isTraceEnabled(true)) {
            return;
        }

        if (wrapper == null) {
            return;
        }

        doTrace(wrapper, buildTraceKey(wrapper, 0),
                this.getPrepareTime(), this.getCompletePosition(), module * 1000 + errorcode, 0);
    }

    /**
     * Copies the status list under its lock so calculatePlayTime works on a snapshot while new
     * records keep arriving; the list is cleared only for action 0, which both callers in this
     * class pass. Nothing is submitted when the played total is 0 or less, and the back-play trace
     * runs only after a submit.
     */
    public synchronized void doTrace(KGMusicWrapper wrapper, String key,
                                     long prepareTime, long completePosition, int errorCode,
                                     int action) {
        List<SongStatusRecord> statusListSaved = new ArrayList<>();
        synchronized (statusList) {

            statusListSaved.addAll(statusList);

        }
        if (action == 0) {
            clearStatusList();
        }
        Bundle bundle = calculatePlayTime(statusListSaved, completePosition);

        // The keys hold what their names say: start, end, paused gap and played total (see
        // calculatePlayTime).
        long startTime = bundle.getLong("start_time");
        long endTime = bundle.getLong("end_time");
        long pauseTotalTime = bundle.getLong("pauseTotalTime");
        long totalPlayTime = bundle.getLong("totalPlayTime");

        // True when the engine type changed since the previous song; both fields come from the
        // base player.
        boolean playSwitch = previousPlayerType != currentPlayerType;

        if (totalPlayTime <= 0) {
            if (DebugLog.DEBUG) {
                DebugLog.trace(TAG, "doTrace totalPlayTime <= 0");
            }
            return;
        }
        PlayTraceEntity entity = new PlayTraceEntity();

        entity.setListenPart(wrapper.isListenPart());
        entity.setAlbumId(wrapper.getAlbumId());
        entity.setSongStatus(wrapper.getSongStatus());
        entity.setFeeType(wrapper.getFeeType());

        entity.setPrivilege(wrapper.getPrivilege());

        entity.setPlaySource(wrapper.getPlaySource());

        // Marks the song as no longer on its first play once it has been traced.
        wrapper.setFirstPlay(false);

        entity.setFileName(wrapper.getDisplayName() + "." + wrapper.getExtName());
        entity.setCompletePosition(completePosition);
        entity.setTimeLength(wrapper.getTimeLength());
        entity.setPlayMode(getRepeatMode());
        // The mix id is set only when positive.
        long time = wrapper.getMixId();
        if (time > 0) {
            entity.setMixId(time);
        }

        entity.setSongSource(wrapper.getSongSource());
        entity.setScene(MusicTraceTask.getScene());
        entity.setModuleName(wrapper.getModuleName());
        if (entity.isKeyById()) {
            entity.setResourceId(wrapper.getHash());
            // 资源ID
        } else {
            entity.setResourceId(wrapper.getTraceHash());
        }

        if (wrapper.hasFileInfo()) {
            entity.setSourceFlag(wrapper.getKgMusic() != null ? wrapper.getKgMusic().getSourceFlag() : 0);
        }
        entity.setErrorCode(errorCode);
        entity.setEndTime(endTime);
        entity.setPrepareTime(prepareTime);
        entity.setTraceKey(key);
        entity.setStartTime(startTime);
        entity.setPauseTotalTime(pauseTotalTime);
        entity.setTotalPlayTime(totalPlayTime);

        // Maps quality values to trace levels: LOW 1, STANDARD 2, HIGHEST 3, SUPER 4, any other
        // value 0.
        int quality = wrapper.getQuality();
        if (quality == QualityLevel.QUALITY_LOW.getValue()) {
            entity.setQualityLevel(1);
        } else if (quality == QualityLevel.QUALITY_STANDARD.getValue()) {
            entity.setQualityLevel(2);
        } else if (quality == QualityLevel.QUALITY_HIGHEST.getValue()) {
            entity.setQualityLevel(3);
        } else if (quality == QualityLevel.QUALITY_SUPER.getValue()) {
            entity.setQualityLevel(4);
        } else {
            entity.setQualityLevel(0);
        }
        entity.setPlayType((long) wrapper.getPlayType());
        entity.setRecommendId(wrapper.getRecommendId());

        entity.setPlayFrom(wrapper.getPlayFrom());

        entity.setHash(wrapper.getHash());

        entity.setPlaySwitch(playSwitch);
        entity.setAction(action);
        entity.setQueueSize(getQueueSize());

        entity.setFolderId(wrapper.getFolderId());

        if (!TextUtils.isEmpty(traceTag)) {
            entity.setTraceTag(traceTag);
        }
        // Submitted under the mini-app play key; the back-play list is then traced with the same
        // complete position.
        StatisticsReporter.submit(new MusicTraceTask(context, EasyTraceKeys.MINI_APP_PLAY, entity).setFo("小程序"));

        doBackPlayStatusTrace(completePosition);
    }

    /**
     * Pairs each run of play records (status 1) with the next pause or stop (2 or 3). The span
     * from the first play of the run to that closing record is added to the local pauseTotalTime,
     * which in fact sums played time, each span capped at totalTime. Records before the first play
     * are skipped, and further plays inside a run only extend it.
     */
    private Bundle calculatePlayTime(List<SongStatusRecord> statusList,
                                     long totalTime) {
        long startTime = -1;
        long endTime = SystemClock.elapsedRealtime();
        int pauseIndex = -1;
        long pauseTotalTime = 0;
        int index = 0;
        long startPauseTime = 0;
        long lastStopTime = 0;
        // Example: play@100, pause@300, play@500, stop@900 give spans 200 and 400, so the played
        // sum is 600, start 100, end 900 and the remaining gap 900 - 100 - 600 = 200.
        for (SongStatusRecord record : statusList) {
            if (record == null) {
                continue;
            }
            if (index > pauseIndex) {
                if (record.status == 1) {
                    pauseIndex = index + 1;
                    if (startTime < 0 && statusList.get(index) != null) {
                        startTime = statusList.get(index).time;
                    }
                } else {
                    index++;
                }
                startPauseTime = 0;
            } else {
                if (record.status == 2 || record.status == 3) {
                    startPauseTime = statusList.get(pauseIndex).time - statusList.get(index).time;
                    if (startPauseTime < 0) {
                        startPauseTime = 0;
                    } else if (startPauseTime > totalTime) {
                        startPauseTime = totalTime;
                    }
                    pauseTotalTime += startPauseTime;
                    index = pauseIndex + 1;
                    lastStopTime = statusList.get(pauseIndex).time;
                } else {
                    pauseIndex++;
                }
            }
        }
        if (startTime < 0) {
            startTime = endTime;
        }
        // The end time becomes the time of the last closing record, or 0 if no span was closed;
        // with 0 the gap goes negative and is floored to 0.
        if (lastStopTime >= 0) {
            endTime = lastStopTime;
        }

        long totalPlayTime = (endTime - startTime - pauseTotalTime) >= 0 ? (endTime - startTime - pauseTotalTime) : 0;
        if (DebugLog.DEBUG) {
            DebugLog.trace(TAG, "calculateTime: playStatusTimes: " + startTime + ", " + endTime + ", " + totalPlayTime + ", " + pauseTotalTime);
        }
        Bundle timeBundle = new Bundle();
        timeBundle.putLong("start_time", startTime);
        timeBundle.putLong("end_time", endTime);
        // The keys are crossed with the locals: pauseTotalTime stores the gap and totalPlayTime
        // the played sum, so readers get values that match the key names; in the example, 200 and
        // 600.
        timeBundle.putLong("pauseTotalTime", totalPlayTime);
        timeBundle.putLong("totalPlayTime", pauseTotalTime);

        return timeBundle;
    }

    /**
     * Same snapshot and calculation on backStatusList, but the list is always cleared, and only
     * the played total is sent, as a string, together with traceTag.
     */
    public synchronized void doBackPlayStatusTrace(long totalTime) {
        List<SongStatusRecord> statusListSaved = new ArrayList<>();
        synchronized (backStatusList) {
            statusListSaved.addAll(backStatusList);
        }
        clearBackStatusList();
        Bundle bundle = calculatePlayTime(statusListSaved, totalTime);
        long totalPlayTime = bundle.getLong("totalPlayTime");

        if (totalPlayTime <= 0) {
            if (DebugLog.DEBUG) {
                DebugLog.trace(TAG, "doBackPlayStatusTrace totalPlayTime <= 0");
            }
            return;
        }

        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.MINI_APP_BACK_PLAY)
                .setSpt(String.valueOf(totalPlayTime)).setIvar1(traceTag));

    }

    /**
     * 记录歌曲播放的进度信息，状态：1 播放，2 暂停，3 停止
     */
    private void addSongStatus(int status) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "addSongStatusList " + "status=" + status);
        }
        // Nothing is recorded without a current song, but the back list is still offered the
        // status; addBackSongStatus has the same guard.
        if (currentItem != null) {
            long currentTime = SystemClock.elapsedRealtime();
            if (DebugLog.DEBUG) {
                String statusStr;
                if (status == 3)
                    statusStr = "Stop";
                else if (status == 2)
                    statusStr = "Pause";
                else
                    statusStr = "Play";

                DebugLog.trace(TAG, "add status: " + status + ", statusString = " + statusStr + ", time = " + currentTime + ", currentItem.name = " + currentItem.getDisplayName());
            }
            try {
                synchronized (statusList) {
                    statusList.add(new SongStatusRecord(currentItem, status, getPrepareTime(),
                            currentTime));
                }
            } catch (ArrayIndexOutOfBoundsException aioobe) {
            }
        }

        if (backTraceEnabled) {
            addBackSongStatus(status);
        }
    }

    /**
     * 记录后台播放状态
     */
    private void addBackSongStatus(int status) {
        if (DebugLog.DEBUG) {
            DebugLog.debug(TAG, "addBackSongStatusList " + "status=" + status);
        }
        if (currentItem != null) {
            long currentTime = SystemClock.elapsedRealtime();
            String statusStr;
            if (status == 3)
                statusStr = "Stop";
            else if (status == 2)
                statusStr = "Pause";
            else
                statusStr = "Play";

            if (DebugLog.DEBUG) {
                DebugLog.trace(TAG, "addBackSongStatusList add status: " + status + ", statusString = " + statusStr + ", time = " + currentTime + ", currentItem.name = " + currentItem.getDisplayName());
            }
            try {
                synchronized (backStatusList) {
                    backStatusList.add(new SongStatusRecord(currentItem, status, getPrepareTime(),
                            currentTime));
                }
            } catch (ArrayIndexOutOfBoundsException aioobe) {
            }
        }

    }

    /**
     * Takes the instance monitor, then the list's own monitor, which the status writers also use.
     */
    private synchronized void clearStatusList() {
        synchronized (statusList) {
            statusList.clear();
        }
    }

    private synchronized void clearBackStatusList() {
        synchronized (backStatusList) {
            backStatusList.clear();
        }
    }

    /**
     * Status records for the current trace, appended by addSongStatus and guarded by synchronizing
     * on the list itself.
     */
    private final List<SongStatusRecord> statusList = new ArrayList<SongStatusRecord>();

    /**
     * The same for background play, filled only while backTraceEnabled.
     */
    private final List<SongStatusRecord> backStatusList = new ArrayList<SongStatusRecord>();

    /**
     * Holds a status (1 play, 2 pause, 3 stop) and the elapsedRealtime time it was recorded.
     */
    private class SongStatusRecord {
        private int status;

        private long time;

        public SongStatusRecord(KGMusicWrapper wrapper, int status, long p, long time) {
            this.status = status;
            this.time = time;
        }

        @Override
        public String toString() {
            return "\n{" + this.status + ", " + time + "}";
        }
    }

    public boolean isSendingPlayBi() {
        return this.getStartSend();
    }

    public boolean getStartSend() {
        return startSend;
    }

    public synchronized void setStartSend(boolean startSend) {
        this.startSend = startSend;
    }

    /**
     * The HashKeyUtil key of hash and quality plus "-" and errorCode, so the same song at another
     * quality or code gets a different key.
     */
    private String buildTraceKey(KGMusicWrapper wrapper, int errorCode) {
        return HashKeyUtil.buildKey(wrapper.getHash(), "",
                wrapper.getQuality()) + "-"
                + String.valueOf(errorCode);
    }

    /**
     * -1 until onPrepared and again after stop or an error, whatever the base reports.
     */
    @Override
    public int getPrepareTime() {
        int prepareTime = super.getPrepareTime();
        if (!prepared)
            prepareTime = -1;
        return prepareTime;
    }

    /**
     * Prefers the live position when not in listen-part mode, playback is active and the position
     * is above 0; otherwise the song's past time when above 0; else -1.
     */
    public int getCompletePosition() {
        int completePosition = -1;

        if (!isPlayListenPartMode() && isPlaybackActive()) {
            completePosition = getCurrentPosition();

            if (completePosition > 0) {
                return completePosition;
            }
        }

        KGMusicWrapper wrapper = getCurrentItem();
        if (wrapper != null) {
            if (wrapper.getPastTime() > 0) {
                completePosition = (int) wrapper.getPastTime();
                return completePosition;
            }
        }

        return -1;
    }

    /** The native core player's library is loaded, so net songs may stream through it. */
    private boolean isCorePlayerEnabled() {
        return LibraryManager.loadLibrary();
    }

    /**
     * False without a current song.
     */
    public boolean isPlayListenPartMode() {
        KGMusicWrapper wrapper = getCurrentItem();
        if (DebugLog.DEBUG) {

            if (wrapper != null) {
                DebugLog.trace(TAG, "isPlayListenPartMode=" + wrapper.getDisplayName() + ", is part " + wrapper.isListenPart());
            } else {
                DebugLog.trace(TAG, "wrapper is null");
            }

        }
        return (wrapper != null && wrapper.isListenPart());
    }

    /** How far fastForward and rewind move the song (ms). */
    private static final int SEEK_STEP = 15 * 1000;

    /** Plays the queue's song at index. */
    public void skipTo(int index) {
        playIndex(index, true);
    }

    /** Moves the queue's song at from to before to. */
    public void moveItem(int from, int to, boolean keepCurrent) {
        playQueue.move(from, to);
    }

    /**
     * Clamps to the duration only when it is known; at 200,000 ms of 210,000 the target 215,000
     * becomes 210,000.
     */
    public void fastForward() {
        int duration = getDuration();
        int target = getCurrentPosition() + SEEK_STEP;
        seekTo(duration > 0 ? Math.min(target, duration) : target);
    }

    /**
     * Floors at 0: from 10,000 ms it seeks to 0.
     */
    public void rewind() {
        seekTo(Math.max(0, getCurrentPosition() - SEEK_STEP));
    }

    /** The queue's play mode: PlayQueue.MODE_REPEAT_ALL, MODE_REPEAT_ONE or MODE_RANDOM. */
    public void setRepeatMode(int mode) {
        playQueue.setPlayMode(mode);
    }

    /** Shuffle on (non-zero) plays the queue in random order; off goes back to repeating it all. */
    public void setShuffleMode(int value) {
        playQueue.setPlayMode(value != 0 ? PlayQueue.MODE_RANDOM : PlayQueue.MODE_REPEAT_ALL);
    }

    /**
     * Closes the play span with a pause status before seeking; onSeekComplete opens a new one, so
     * the seek counts as paused time.
     */
    @Override
    public void seekTo(int seekTime) {
        if (isPlayerReady()) {
            if (isPlaying()) {
                addSongStatus(2);
            }
        }
        super.seekTo(seekTime);
    }

    /**
     * Records play before the base handler runs, so the new span starts when the seek completes.
     */
    @Override
    public void onSeekComplete() {
        if (isPlayerReady()) {
            if (isPlaying()) {
                addSongStatus(1);
            }
        }
        super.onSeekComplete();
        PlayApmReporter.getInstance().onSeekStart(isPlaying());
    }

    public void setTraceTag(String traceTag) {
        this.traceTag = traceTag;
    }

    private void onBufferNotEnoughPause() {
        //记录缓冲的次数
        bufferCount += 1;
        if (DebugLog.DEBUG) {
            DebugLog.info(TAG, "onBufferNotEnoughPause: 缓冲次数 = " + bufferCount);
        }
        // 从第二次缓冲开始重新记录起始时间
        if (bufferCount > 1) {
            PlayApmReporter.getInstance().prepareStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * True when the engine reports ready or when onPrepared has run since the last stop or error.
     */
    public boolean isPlaybackActive() {
        if (isPlayerReady() || prepared) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to the EffectManager created in the constructor, for the given audio session.
     */
    public boolean isEqualizerEnabled(int sessionId) {
        return equalizer.isEnabled(sessionId);
    }

    public boolean isEqualizerPresetSet(int sessionId) {
        return equalizer.isPresetSet(sessionId);
    }

    public int getEqualizerPreset() {
        return equalizer.getActiveId();
    }


}
