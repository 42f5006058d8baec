package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.playcount.PlayCountProtocol;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.client.DownloadManager2;
import com.zaltatro.common.filemanager.store.FileCacheStore;
import com.zaltatro.common.filemanager.store.FileHolderStore;
import com.zaltatro.common.handler.Instruction;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.core.PlayStateListener;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.player.syncplayer.session.SyncPlayerSession;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.config.StatisticsSwitch;
import com.zaltatro.common.statistics.event.task.StatisticsEvent;
import com.zaltatro.common.statistics.trace.TraceInfoAdapter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.netmusic.channel.report.ChannelTrackReporter;
import com.zaltatro.framework.service.apm.PlaybackApmHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.client.stat.PlaybackIpcClient;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.StopEventTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.statistics.kpi.KpiPlayEvent;
import com.zaltatro.framework.statistics.kpi.KpiPlayRate;
import com.zaltatro.framework.statistics.kpi.KpiPlayTrace;
import com.zaltatro.framework.statistics.kpi.KpiPlaybackState;
import com.zaltatro.framework.statistics.utils.AudiobookListenRecordUtils;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;
import com.zaltatro.framework.statistics.utils.PlayStatUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Player that layers play records, KPI and APM reporting, channel tracking and DLNA or
 * cross-platform output on top of AbstractPlayer.
 */
public class PlayerManager extends AbstractPlayer {
    public static PlayerManager instance;
    /**
     * Shared by all instances; sendPlayStatus sets it to 0 on auto-next, and reportWrapperProgress
     * checks it for 1 to pick the APM extra value.
     */
    public static volatile int bufferingLevel = 6;
    private static boolean listChangedOnStop = false;
    private static Boolean stateLock = new Boolean(false);
    public int pendingSeekPos;
    private volatile KGPlayerSessionEntity sessionEntity;
    private boolean autoNext2;
    private PlayerListener listener;
    private long lastPlayTime;
    private String currentUrl;
    private String currentUrl2;
    private int playType;
    private CrossPlatformPlayer channelController;
    private volatile boolean echoReady;
    private PlayCountProtocol audioEffect;
    public boolean looping;
    private boolean isNetPlay = false;
    private boolean resumePending = false;
    private boolean autoPlayEnabled = true;
    private int currentQuality = QualityLevel.QUALITY_NONE.getValue();
    public long lastPosition = -1L;
    private boolean historyFlag;
    private PlayerStateCache stateCache;
    private LoadInfoHelper loadInfoHelper;
    public final int bufferCount;
    public final int bufferSize;
    public final int retryCount;
    public final int retryInterval;
    public final int maxRetryCount;
    public final char[] hexDigits;
    private long lastStartTime;
    private boolean screenOnEnabled;
    public boolean seekPending;
    private long lastBufferTime;
    private int bufferCount2;
    private boolean kuqunMode;
    private Timer channelTimer;
    private int bufferCount3;
    private int bufferCount4;
    private int lastChannelId;
    private int dlnaVolume;
    private int errorCount2;
    private String lastChannelKey;
    private volatile boolean released;
    public boolean seekCompleted;
    public boolean autoPlay2;
    public boolean isCancelled;
    private EchoEngine.OnEchoEngineListener echoEngineListener;
    private final List<PendingWrapper> listeners;
    SyncPlayerSession syncPlayerSession;
    protected PlayStateListener playerCallback;
    private Context context;
    public PlayerManager.PlaybackHandler handler;
    private MusicPlayerCore dlnaController;
    private BackgroundHelper backgroundHelper;

    /**
     * Holds one load report per playback. Once markFailed is called, reportSuccess does nothing
     * until the next startReport.
     */
    private static class LoadInfoHelper {
        private volatile LoadInfo reporter;
        private volatile boolean reportFailed;

        public void startReport(int type) {
            reporter = LoadReporter.newBuilder()
                    .setType(type)
                    .setId(964257877)
                    .setTimeout(2147483647L)
                    .build();
            // A new report starts unfailed, so the failure flag from the previous playback cannot
            // suppress this one.
            reportFailed = false;
        }

        public void reportSuccess() {
            // Skipping success after a failure keeps one report from being both failed and
            // succeeded.
            if (reportFailed) {
                if (DebugLog.enabled) {
                    DebugLog.verbose("LoadInfoHelper", "reportSucc-HasReportFail");
                }
            } else {
                // The volatile field is read once, so a concurrent startReport cannot swap it
                // between the null check and the call.
                LoadInfo info = reporter;
                if (info != null) {
                    info.succeed();
                }
                if (DebugLog.enabled) {
                    DebugLog.verbose("LoadInfoHelper", "reportSucc");
                }
            }
        }

        public void reportFailure() {
            LoadInfo info = reporter;
            if (info != null) {
                info.fail();
            }
            if (DebugLog.enabled) {
                DebugLog.verbose("LoadInfoHelper", "reportFail");
            }
        }

        /**
         * Only sets the flag; the report is not closed here, so reportFailure still has to be
         * called.
         */
        public void markFailed() {
            reportFailed = true;
        }
    }

    /**
     * Times steps using elapsedRealtime, which keeps counting through sleep and ignores wall-clock
     * changes.
     */
    private static class StepTimer {
        private volatile long startTime;
        private volatile int code;
        private String tag;
        private long elapsed;
        private List<Pair<String, Long>> marks;

        public StepTimer() {
            marks = new ArrayList<>();
        }

        public void start() {
            reset();
            startTime = now();
        }

        public void markEnd() {
            addMark("e2");
        }

        public void setCode(int first, int second) {
            // Packs two values as first * 10 + second, so setCode(4, 2) gives 42. A second value
            // outside 0..9 makes codes collide: (1, 12) and (2, 2) both give 22.
            code = first * 10 + second;
        }

        public void setTag(String str) {
            tag = str;
        }

        public void addMark(String str) {
            marks.add(new Pair<String, Long>(str, Long.valueOf(now())));
        }

        private long now() {
            return SystemClock.elapsedRealtime();
        }

        private void reset() {
            // A startTime of -1 means no start has been recorded.
            startTime = -1L;
            code = 0;
            tag = null;
            elapsed = 0L;
            marks.clear();
        }
    }

    /**
     * Picks an index in [0, j) that differs from the previous pick whenever j > 1. lastIndex
     * starts at 0, so the first call with j > 1 never returns 0.
     */
    public static class NonRepeatRandom {
        public Random random = new Random();
        public int lastIndex;

        public int nextIndex(int j) {
            // An empty or negative range returns 0 and leaves lastIndex unchanged.
            if (j <= 0) {
                return 0;
            }
            int i = random.nextInt(j);
            // With j == 1 only 0 can be drawn, so the j > 1 guard is what stops this loop from
            // running forever.
            while (i == lastIndex && j > 1) {
                i = random.nextInt(j);
            }
            lastIndex = i;
            return i;
        }
    }

    /**
     * Stores a play record of type 2 for net play, 3 for a file with a download, local or offline
     * holder, and 4 otherwise. It then posts the KPI events and starts or stops channel polling.
     */
    public void reportPlayRecord(KGMusicWrapper kGMusicWrapper) {
        long currentPlayTime = getPlayDuration();
        String fileIdOrHash = "";
        String sourceInfo = "0";

        if (kGMusicWrapper != null) {
            fileIdOrHash = kGMusicWrapper.getSourceKey();
            KGMusicDao.getIsFreeByMusicHash(kGMusicWrapper.getHash());
            sourceInfo = kGMusicWrapper.getSourceId();
        }

        if (this.isNetPlay) {
            lastPlayTime = PlayStatUtil.addPlayRecord(context, getPlayingFileId(), currentPlayTime, 2, fileIdOrHash, sourceInfo);
        } else {
            // For non-net play, a missing wrapper or file returns before any KPI event is posted.
            if (kGMusicWrapper == null) {
                return;
            }
            KGFile kGFile = kGMusicWrapper.getKgFile();
            if (kGFile == null) {
                return;
            }
            List<FileHolder> holders = FileHolderStore.getHolders(kGFile.getFileId());
            // Holder types are bit flags. OR-ing every holder's type and masking it tells whether
            // any holder is one of these three kinds.
            int mask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue();
            int i = 0;
            if (holders != null && holders.size() > 0) {
                for (FileHolder holder : holders) {
                    i |= holder.getHolderType();
                }
            }
            if ((i & mask) > 0) {
                lastPlayTime = PlayStatUtil.addPlayRecord(context, getPlayingFileId(), currentPlayTime, 3, fileIdOrHash, sourceInfo);
            } else {
                lastPlayTime = PlayStatUtil.addPlayRecord(context, getPlayingFileId(), currentPlayTime, 4, fileIdOrHash, sourceInfo);
            }
        }

        if (DebugLog.enabled) {
            DebugLog.debug("PlayRecordTask", "num = " + PlayRecordDao.queryByType(1).size());
        }
        StatisticsManager.post(new KpiPlayEvent(context, 1, false));
        StatisticsManager.post(new KpiPlaybackState(context));
        DailyStatisticUtil.update();
        StatisticsManager.post(new KpiPlayCount(context));
        StatisticsManager.post(new KpiPlayTrace(context));
        StatisticsManager.post(new KpiPlayRate(context));
        // Channel polling runs only for playType 1. Any other type stops the timer.
        if (playType == 1) {
            if (PlaybackServiceUtil.isPlayChannelMusic()) {
                Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                if (channel != null) {
                    bufferCount3 = channel.getChannelId();
                    bufferCount4 = channel.getChannelType();
                    // An invalid channel id or type stops polling instead of reporting it.
                    if (bufferCount3 < 0 || bufferCount4 <= 0) {
                        if (channelTimer != null) {
                            channelTimer.cancel();
                            channelTimer.purge();
                            channelTimer = null;
                        }
                        return;
                    }
                    // For the channel reported last, the running timer is kept, because
                    // startChannelPolling does nothing while one exists. A different channel gets
                    // a fresh timer, whose zero delay reports it at once.
                    if (bufferCount3 == lastChannelId && bufferCount4 == dlnaVolume) {
                        startChannelPolling();
                    } else {
                        if (channelTimer != null) {
                            channelTimer.cancel();
                            channelTimer.purge();
                            channelTimer = null;
                        }
                        startChannelPolling();
                    }
                } else {
                    if (channelTimer != null) {
                        channelTimer.cancel();
                        channelTimer.purge();
                        channelTimer = null;
                    }
                }
            }
        } else if (channelTimer != null) {
            channelTimer.cancel();
            channelTimer.purge();
            channelTimer = null;
        }
    }

    // Reports the playing channel every five minutes while channel music plays.
    private void startChannelPolling() {
        // Only one timer exists at a time; a call while it is set is a no-op.
        if (channelTimer == null) {
            channelTimer = new Timer();
            // The task runs on the Timer's own thread, not the caller's.
            channelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (PlaybackServiceUtil.isPlayChannelMusic()) {
                        Channel thisChannel = PlaybackServiceUtil.getCurrentPlayChannel();
                        if (thisChannel != null) {
                            int channelId = thisChannel.getChannelId();
                            int channelType = thisChannel.getChannelType();
                            if (channelId >= 0 && channelType > 0) {
                                String channelName = thisChannel.getChannelName();
                                String hash = getPlayingFileHash();
                                int state = PlaybackServiceUtil.isPlaying() ? 1 : 2;
                                // A playing state is reported on every tick. A paused state is
                                // reported once when the state changes, and after that only when
                                // the channel or song hash differs from the last tick.
                                if (state == 1 || errorCount2 != state) {
                                    ChannelTrackReporter.getInstance(getAppContext())
                                            .report(channelId, channelName, channelType, state);
                                } else if (hash != null && (channelId != lastChannelId || channelType != dlnaVolume || !hash.equals(lastChannelKey))) {
                                    ChannelTrackReporter.getInstance(getAppContext())
                                            .report(channelId, channelName, channelType, state);
                                }

                                // These values are stored even when nothing was sent, so the next
                                // tick compares against this tick.
                                lastChannelId = channelId;
                                dlnaVolume = channelType;
                                errorCount2 = state;
                                lastChannelKey = hash;
                            }
                        }
                    }
                }
            }, 0L, 300000L);
        }
    }

    /**
     * The state is set first so that stop and the reporting it triggers see it.
     */
    public void stopWithState(int state) {
        setStopState(state);
        stop();
    }

    @Override
    public void stop() {
        synchronized (this) {
            // The released flag makes stop run its body once; later calls return while the flag is
            // set.
            if (released) {
                return;
            }
            released = true;
            StopEventTracker.getInstance().track(sessionId + 10000);
            if (isKuqunPlaying2()) {
                // Buffering is reported as unfinished, under the kuqun or song metric, and flushed
                // right after so it is sent at stop.
                PlaybackApmHelper.getInstance()
                        .report((KGMusicWrapper) currentSong, ApmDataEnum.APM_KUQUN_BUFFERING, false, "400001");
            } else {
                PlaybackApmHelper.getInstance()
                        .report((KGMusicWrapper) currentSong, ApmDataEnum.APM_SONG_BUFFERING, false, "400001");
            }
            PlaybackApmHelper.getInstance().flush();
            recordPlayStatus(3);
            if (hasDlnaRenderer()) {
                dlnaController.stop();
                dlnaController.active = false;
            }
            if (isUsingCrossPlatformPlayer()) {
                channelController.stop();
            }
            showMessageRes(2);
            // After an auto-next the full duration is recorded; otherwise the position where
            // playback stopped is recorded.
            AudiobookListenRecordUtils.record((KGMusicWrapper) currentSong, autoNext2 ? getPlayDuration() : getPlayPosition());
            clearPlayState();
            if (useDecodePlayer()) {
                // This static flag is shared by all instances. It records whether the queue was
                // out of sync at the last stop.
                if (isQueueSynced()) {
                    listChangedOnStop = false;
                } else {
                    listChangedOnStop = true;
                    showTipMessage("com.zaltatro.android.music.listchanged");
                }
            }
            showTipMessage("com.zaltatro.android.music.changeto_stopstate");
            if (DebugLog.enabled) {
                DebugLog.info("KGPlayerManager", "stop end");
            }
            // The base stop runs after local state is cleared; download holders are released only
            // afterwards, and only while playback is still reported active.
            super.stop();
            if (isPlaybackActive()) {
                DownloadManager2.releaseHolder(PlaybackConstants.PLAYER_HOLDER);
                DownloadManager2.releaseHolder(PlaybackConstants.PRELOAD_HOLDER);
            }
            if (EnvManager.isEchoEnabled()) {
                enableEcho(false);
            }
        }
    }

    /**
     * Prepares for a new play: notifies the callback, enters buffering, resumes background work,
     * sends the screen-on intent, stamps the APM start time and re-enables echo.
     */
    private void resetAfterStop() {
        try {
            // A RemoteException is logged and swallowed so the remaining start steps still run.
            if (playerCallback != null && isKuqunPlaying2()) {
                playerCallback.onPlay();
            }
        } catch (RemoteException remoteException) {
            DebugLog.printException(remoteException);
        }
        UserPrefs.setKey76Value(UserPrefs.getKey77Flag());
        showMessageRes(1);
        looping = false;
        // Scheduling only on entry into buffering avoids queuing duplicate delayed updates.
        if (!isBuffering()) {
            setBuffering(true);
            scheduleStateUpdate();
        }
        // The history flag is consumed once per start.
        if (historyFlag) {
            ApmReporter2.getInstance().setFlag(45002, !PlaybackServiceUtil.isNetPlay());
            historyFlag = false;
        }
        backgroundHelper.resume();
        startIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra("screen_on", true));
        showMessageRes(1);
        PlaybackApmHelper.getInstance();
        PlaybackApmHelper.startPlayTime = SystemClock.elapsedRealtime();
        if (!isKuqunPlaying2() && EnvManager.isEchoEnabled()) {
            enableEcho(true);
        }
    }

    /**
     * sendPlayStatus runs first because it reads isNetPlay, which is cleared below.
     */
    private void clearPlayState() {
        sendPlayStatus(false);
        showTipMessage("com.zaltatro.android.music.changeto_stopstate");
        setAutoNext(false);
        currentUrl2 = null;
        isNetPlay = false;
        this.echoReady = false;
        // The buffer counter survives a stop while isBuffering2 is true.
        if (!isBuffering2()) {
            bufferCount2 = 0;
        }
        autoPlay2 = false;
        isCancelled = false;
        if (DebugLog.enabled) {
            DebugLog.debug("playcallstack", "onStopPlay");
        }
        this.prepared = false;
        this.seekCompleted = false;
        pendingSeekPos = 0;
        // The field is copied to a local so it is null-checked and called on the same object.
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onStop();
        }
        if (currentSong != null) {
            // The in-use flag is cleared off the calling thread. currentSong is read when the task
            // runs, not when it is queued.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileCacheStore.setInUse(((KGMusicWrapper) currentSong).getKgFile().getFileId(), false);
                }
            });
        }
    }

    /**
     * While buffering, queues instruction 5 after 500 ms and instruction 4, carrying the current
     * song, after 1000 ms.
     */
    public synchronized void scheduleStateUpdate() {
        if (isBufferingState()) {
            handler.sendEmptyInstructionDelayed(5, 500L);
            Instruction instruction = handler.obtainInstruction(4, 0, 0, currentSong);
            handler.sendInstructionDelayed(instruction, 1000L);
        }
    }

    /**
     * Sends instruction 2 with the last play time and position, reports the load as successful and
     * resets the stop state. Passing true also ends buffering.
     */
    public synchronized void sendPlayStatus(boolean z1) {
        if (isBufferingState()) {
            if (z1) {
                setBuffering(false);
            }
            loadInfoHelper.reportSuccess();
            // Negative positions are reported as 0.
            long currentPos = getPlayPosition() <= 0 ? 0L : getPlayPosition();
            long totalDuration = getPlayDuration();
            // An auto-next means the track ended, so the position is reported as the full
            // duration.
            if (autoNext2) {
                bufferingLevel = 0;
                currentPos = totalDuration;
            }
            Instruction instruction = new Instruction();
            instruction.what = 2;
            // The int casts truncate values above 2147483647 ms, about 24.8 days.
            instruction.arg1 = (int) lastPlayTime;
            instruction.arg2 = (int) currentPos;
            instruction.flag = isNetPlay;
            handler.sendInstructionDelayed(instruction, 0L);
            // Both values are reset so the next status starts from zero.
            lastPlayTime = 0L;
            autoNext2 = false;
            reportCurrentProgress(currentPos, totalDuration, isBuffering2());
            setStopState(0);
        }
    }

    public void reportCurrentProgress(long currentDuration, long totalDuration, boolean seekable) {
        if (currentSong != null) {
            reportWrapperProgress((KGMusicWrapper) currentSong, currentDuration, totalDuration, seekable, 0);
        }
    }

    /**
     * Builds the trace key as the hash-quality key plus "-" and i, so a key K with i = 0 gives
     * "K-0".
     */
    private String buildStatKey(KGMusicWrapper kgMusicWrapper, int i) {
        return HashKeyUtil.buildKey(kgMusicWrapper.getHash(), "", kgMusicWrapper.getQualityType()) + "-" + String.valueOf(i);
    }

    /**
     * holderTypes is 4 for local play of a downloaded or local file and 1 for other local play.
     * For net play it is 2 when the download state is 1 and 3 otherwise. Offline holders are not
     * in this mask.
     */
    public void reportWrapperProgress(final KGMusicWrapper kGMusicWrapper, long currentDuration, long totalDuration, boolean seekable, int i) {
        int holderTypes;
        if (!StatisticsSwitch.isEnabled(true) || kGMusicWrapper == null) {
            return;
        }

        final String str = buildStatKey(kGMusicWrapper, i);
        if (!isNetPlay) {
            // The wrapper's KGFile is dereferenced on both branches, so it must be non-null.
            List<FileHolder> fileHolders = DownloadManager2.getFileHolders(kGMusicWrapper.getKgFile().getFileId());
            int mask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()
                    | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
            int types = 0;
            if (fileHolders != null && fileHolders.size() > 0) {
                for (FileHolder fileHolder : fileHolders) {
                    types |= fileHolder.getHolderType();
                }
            }
            holderTypes = (types & mask) > 0 ? 4 : 1;
        } else {
            KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(kGMusicWrapper.getKgFile().getFileKey());
            holderTypes = (downloadInfo == null || downloadInfo.getDownloadState() != 1) ? 3 : 2;
        }

        // The buffering count is reported only for i == 0.
        if (i == 0) {
            if (bufferingLevel == 1) {
                PlaybackApmHelper.getInstance().reportCount((KGMusicWrapper) currentSong, isKuqunPlaying2(), isPreloaded(), ApmDataEnum.APM_SONG_BUFFERING_COUNT, true, "400001");
            } else {
                PlaybackApmHelper.getInstance().reportCount((KGMusicWrapper) currentSong, isKuqunPlaying2(), isPreloaded(), ApmDataEnum.APM_SONG_BUFFERING_COUNT, true, "");
            }
        }

        // Each key is traced once; when it has already been traced, the pending wrappers are
        // cleared instead.
        if (!MusicTraceTask.isTraced(str)) {
            traceSongPlay(kGMusicWrapper, str, currentDuration, totalDuration, holderTypes, -1, seekable, i);
        } else {
            clearPendingWrappers();
        }

        final MusicTraceTask musicTraceTask = new MusicTraceTask(this.context, str);
        // Integer division drops plays under one second: 999 ms gives 0, so no report is made.
        if (musicTraceTask.getTraceData() == null || musicTraceTask.getTraceData().getPlayTime() / 1000 <= 0) {
            kGMusicWrapper.setNeedReport(false);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    musicTraceTask.getTraceData().setPlayFrom(kGMusicWrapper.getPlayFrom());
                    kGMusicWrapper.setNeedReport(false);

                    String hash = musicTraceTask.getTraceData().getSource();
                    PersonalRecommendUtil.reportSong(hash, 1, kGMusicWrapper, new TraceInfoAdapter(musicTraceTask.getTraceData()));
                    PlayerManager.this.reportNewSongPlayed(hash, kGMusicWrapper);

                    KGSong kGSong = new KGSong(hash);
                    kGSong.setHash(kGMusicWrapper.getHash());
                    ArrayList<KGSong> arrayList = new ArrayList<>(1);
                    arrayList.add(kGSong);
                    DuplicateRecordDao.save(arrayList, DuplicateRecordDao.getSourceType(hash));
                }
            });
        }

        if (!ConfigManager.getInstance().getBoolean(ConfigKeys.PLAY_SOURCE_CHECK)) {
            if (!TextUtils.isEmpty(kGMusicWrapper.getSourcePath())) {
                if (!kGMusicWrapper.getSourcePath().startsWith("/\u672c\u5730\u97f3\u4e50/")) {
                    kGMusicWrapper.getSourcePath().startsWith("/\u4e0b\u8f7d\u7ba1\u7406/");
                }
            }
        }

        // The IPC play report is sent only when a duration is known and the position is not -1.
        long duration = PlaybackServiceUtil.getDuration();
        long currentPosition = PlaybackServiceUtil.getCurrentPosition();
        String valueOf = String.valueOf(duration);
        String valueOf2 = String.valueOf(musicTraceTask.getTraceData().getPlayTime());
        String valueOf3 = String.valueOf(currentPosition);
        String str2 = kGMusicWrapper.getExtraInfo();
        if (duration != 0 && currentPosition != -1) {
            PlaybackIpcClient.getInstance().reportPlay(kGMusicWrapper.getSourcePath(), valueOf3, valueOf, valueOf2, String.valueOf(kGMusicWrapper.getMixId()), kGMusicWrapper.getHash(), str2, kGMusicWrapper.getAudioId());
            if (IDLNATools.isKGPCUsing() && !musicTraceTask.getTraceData().isFromPc()) {
                BackgroundServiceUtil.trace(new StatisticsEvent(getAppContext(), EasyTraceEvent.KGPC_PLAY));
            }

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The play count is fetched only when the third field of the global id parses
                    // above 0. The protocol object is created lazily on the background thread.
                    String hash = musicTraceTask.getTraceData().getGlobalId();
                    if (!TextUtils.isEmpty(hash)) {
                        long j = GlobalIdUtils.parseThirdLong(hash);
                        if (j > 0) {
                            if (audioEffect == null) {
                                audioEffect = new PlayCountProtocol();
                            }
                            String fullHash = GlobalIdUtils.withZeroSuffix(hash);
                            audioEffect.getPlayCount(j, fullHash);
                        }
                    }
                }
            });
        }
    }

    /**
     * Broadcasts the mix id when the source contains the fixed path fragment below.
     */
    private void reportNewSongPlayed(String str2, KGMusicWrapper kGMusicWrapper) {
        if (kGMusicWrapper != null && str2 != null) {
            if (str2.contains("\u9996\u9875/\u53d1\u73b0/\u63a8\u8350/\u7011\u5e03\u6d41/\u65b0\u6b4c")) {
                Intent intent = new Intent("com.zaltatro.android.action.newsong_played");
                intent.putExtra("EXTRA_MIXID", kGMusicWrapper.getMixId());
                BroadcastHelper.sendBroadcast(intent);
            }
        }
    }

    /**
     * Holds both this object's lock and the list's lock while clearing.
     */
    private synchronized void clearPendingWrappers() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
