package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.FileHolderUtils;
import com.zaltatro.common.filemanager.data.FileHolderQuery;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.api.DownloadManager2;
import com.zaltatro.common.filemanager.util.DownloadLogHelper;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.config.StatisticsReporter;
import com.zaltatro.common.statistics.event.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;
import com.zaltatro.framework.service.apm.PlaybackReporter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PauseReasonHolder;
import com.zaltatro.framework.service.util.PlayerLogger;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.event.StatisticsDispatch;
import com.zaltatro.framework.statistics.utils.AudiobookListenRecordUtils;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;
import com.zaltatro.ktv.framework.common.sign.CollectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerManager extends AbstractPlayer {
    private static ExecutorService executor = StackTraceHelper.wrap(Executors.newFixedThreadPool(5));
    private volatile int adModeIndex;
    private volatile long dataSourceStamp;
    private PlayerEngine channelController;
    public static volatile int bufferingLevel = 6;
    private boolean isStopped = false;
    public long lastPosition = -1L;
    private List<KGMusicWrapper> queue;
    private int bufferCount2;
    private final AtomicInteger changeCounter;
    private BackgroundHelper backgroundHelper;
    private volatile float echoVolume;
    private volatile boolean echoReady;
    private Context context;
    com.zaltatro.common.player.syncplayer.PartyPlayManager.PartyStateListener syncPlayer;
    private final List<LoadSnapshot> listeners;
    private EchoEngine.OnEchoEngineListener echoListener;
    private boolean autoPlay4;
    private MusicPlayerCore dlnaController;
    private boolean isNetPlay = false;
    public int bufferCount5;
    public PlaybackHandler handler;
    public boolean crossfadeEnabled;
    private volatile int repeatMode2 = 1;
    private boolean buffering;
    public final int bufferCount;
    public final int bufferSize;
    public final int bufferLimit;
    public final int bufferStep;
    public final int bufferThreshold;
    public byte[] cacheBytes;
    public boolean playFlag;

    private class LoadSnapshot {
        private int index;
        private long timestamp;
        int changeCount;

        public LoadSnapshot(KGMusicWrapper kgPlaybackMusic, int i, long l, long j) {
            index = i;
            this.timestamp = j;
            changeCount = changeCounter.get();
        }

        @Override
        public String toString() {
            return "\n{" + this.index + ", " + this.timestamp + '}';
        }
    }

    private static class StepTimer {
        private volatile long startTime;
        private String tag;
        private long elapsed;
        private volatile int code;
        private List<Pair<String, Long>> marks = new ArrayList<Pair<String, Long>>();

        public void start() {
            reset();
            startTime = now();
        }

        public void markEnd() {
            addMark("");
        }

        public void setCode(int x, int y) {
            code = x * 10 + y;
        }

        public void setTag(String str) {
            tag = str;
        }

        public void addMark(String str) {
            marks.add(new Pair(str, Long.valueOf(now())));
        }

        private long now() {
            return SystemClock.elapsedRealtime();
        }

        private void reset() {
            startTime = -1;
            code = 0;
            tag = null;
            elapsed = 0;
            marks.clear();
        }
    }

    public void traceSongPlay(KGMusicWrapper wrapper, String str, long startMs, long durationMs, int playType, int errorCode, boolean bufferedPlay,
            int stopReason) {
        synchronized (this) {
            List<LoadSnapshot> snapshots;
            synchronized (listeners) {
                snapshots = new ArrayList<LoadSnapshot>(listeners);
            }
            if (stopReason == 0) {
                clearPendingWrappers();
            }
            long currentTime = getElapsedRealtime();
            long segmentStart = -1L;
            long totalPlayTime = 0L;
            long parsingTimeSum = 0L;
            int startPair = -1;
            int index = 0;
            // Sums the time between a start status (1) and the following pause or stop status (2 or 3)
            for (LoadSnapshot snapshot : snapshots) {
                if (snapshot == null) {
                    continue;
                }
                if (index > startPair) {
                    if (snapshot.index == 1) {
                        startPair = index + 1;
                        if (segmentStart >= 0) {
                            continue;
                        }
                        if (snapshots.get(index) != null) {
                            segmentStart = (snapshots.get(index)).timestamp;
                        }
                        continue;
                    }
                } else {
                    if (snapshot.index == 2 || snapshot.index == 3) {
                        long segment = (snapshots.get(startPair)).timestamp - (snapshots.get(index)).timestamp;
                        if (segment < 0) {
                            segment = 0;
                        } else if (segment > durationMs) {
                            segment = durationMs;
                        }
                        if (segment < 0) {
                            segment = 0;
                        }
                        totalPlayTime += segment;
                        index = startPair + 1;
                        parsingTimeSum = (snapshots.get(startPair)).timestamp;
                        continue;
                    }
                    startPair++;
                    continue;
                }
                index++;
            }
            if (segmentStart < 0)
                segmentStart = currentTime;
            if (parsingTimeSum < 0)
                parsingTimeSum = currentTime;
            long parsingTime = parsingTimeSum - segmentStart - totalPlayTime;
            if (parsingTime < 0)
                parsingTime = 0;
            if (!mIsPartyMode) {
                logPlayStatus(snapshots, segmentStart, totalPlayTime, durationMs, currentTime);
            }
            boolean inQueue = queue.contains(wrapper);
            if (DebugLog.enabled) {
                DebugLog.debug("playtime", "doTrace: playStatusTimes: " + segmentStart + ", " + parsingTimeSum + ", " + parsingTime + ", "
                        + totalPlayTime);
            }
            boolean seeked = playSequence != lastSequence;
            if (newEhc == 0) {
                String callStack = "setSongNewEHC: doTrace: newEhc = " + newEhc + ", totalPlayTime = " + totalPlayTime + ", mHowDoIfError = "
                        + repeatMode2
                        + ", \n" + Log.getStackTraceString(new Throwable());
                DebugLog.info("KGPlayerManager", callStack);
                int actualEhc;
                if (errorCode == -1) {
                    if (callStack.contains("ExitGlobalBack")) {
                        actualEhc = 48;
                    } else if (!(!callStack.contains("KugouPlaybackService") || !callStack.contains("onTransact"))) {
                        actualEhc = 49;
                    } else if (callStack.contains("onCompletion")) {
                        actualEhc = 100;
                    } else {
                        actualEhc = 0;
                    }
                } else {
                    if (repeatMode2 == 3) {
                        actualEhc = 101;
                    } else if (repeatMode2 == 1) {
                        actualEhc = 102;
                    } else {
                        actualEhc = 103;
                    }
                }
                String errorRetryInfo = "setSongNewEHC: doTrace: newEhc = 0, convertEHC = " + actualEhc + ", totalPlayTime = " + totalPlayTime
                        + ", mHowDoIfError = " + repeatMode2;
                if (actualEhc == 0) {
                    CrashReporter.report(new Throwable(), errorRetryInfo, true);
                }
                MusicTraceTask.trace(str, wrapper, getRepeatMode(), startMs, durationMs, errorCode, playType, segmentStart, inQueue,
                        parsingTimeSum, parsingTime, seeked, totalPlayTime,
                        bufferedPlay, stopReason, getQueueSize(), bufferCount5, actualEhc);
                adModeIndex = actualEhc;
            } else {
                MusicTraceTask.trace(str, wrapper, getRepeatMode(), startMs, durationMs, errorCode, playType, segmentStart, inQueue,
                        parsingTimeSum, parsingTime, seeked, totalPlayTime, bufferedPlay, stopReason, getQueueSize(), bufferCount5, newEhc);
                adModeIndex = newEhc;
            }
        }
    }

    private void logPlayStatus(List<LoadSnapshot> snapshots, long startTime, long totalPlayTime, long duration, long endTime) {
        long firstPlayTime = -1L;
        int largestIndex = -1;
        long totalTime = 0L;
        for (int i = 0; i < snapshots.size(); ++i) {
            LoadSnapshot snapshot = snapshots.get(i);
            if (snapshot.index == 1) {
                if (largestIndex < 0)
                    largestIndex = i;
                if (firstPlayTime < 0)
                    firstPlayTime = snapshot.timestamp;
                continue;
            }
            if (!(snapshot.index != 2 && snapshot.index != 3) && largestIndex >= 0) {
                long delta = (snapshots.get(i)).timestamp - (snapshots.get(largestIndex)).timestamp;
                if (delta < 0) {
                    delta = 0;
                } else if (delta > duration) {
                    delta = duration;
                }
                if (delta < 0)
                    delta = 0;
                totalTime += delta;
                largestIndex = -1;
            }
        }
        if (firstPlayTime < 0)
            firstPlayTime = endTime;
        if (DebugLog.enabled) {
            final long finalStartTime = dataSourceStamp;
            String snapshotsText = CollectionUtils.join("", snapshots, new CollectionUtils.ElementFormatter<LoadSnapshot>() {
                @Override
                public Object format(LoadSnapshot snapshot) {
                    if (snapshot == null) {
                        return null;
                    }
                    return snapshot.changeCount + "," + snapshot.index + ',' + (snapshot.timestamp - finalStartTime);
                }
            });
            String playStatus = "SongStatusChecker:\ntotalPlayTime: " + totalPlayTime + "\ntoken: " + changeCounter.get()
                    + "\nduration: " + duration + "\nhasSeek: " + echoReady + Boolean.toString(hasDlnaRenderer())
                    + "\nParty: " + mIsPartyMode;
            if (totalTime != totalPlayTime) {
                playStatus += "\nnewTotalPlayTime: " + totalTime;
            }
            playStatus += "\ntokenTime: " + finalStartTime;
            playStatus += "\nListInfo:\n" + snapshotsText;
            if (startTime != firstPlayTime || totalPlayTime != totalTime ||
                    (!echoReady && totalPlayTime > 5000L + duration) ||
                    totalPlayTime > duration * 10L) {
                DebugLog.warn("KGPlayerManager", playStatus);
            }
        }
    }

    public void traceError(KGMusicWrapper wrapper, int errorCode, int param) {
        PlayerLogger.error("KGPlayerManager", "traceError-" + errorCode + ", " + param + ", song:\n"
                + (wrapper == null ? null : wrapper.toDebugString()));
        if (StatisticsReporter.isEnabled(true) && wrapper != null) {
            String str = buildStatKey(wrapper, 0);
            int sourceType;
            if (!isBusy()) {
                List<FileHolder> fileHolders = DownloadManager2.getHolders(wrapper.getFile().getKey());
                int fileHolderFlags = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue();
                int flags = 0;
                if (fileHolders != null && fileHolders.size() > 0) {
                    for (FileHolder fileHolder : fileHolders) {
                        flags |= fileHolder.getFlags();
                    }
                }
                sourceType = (flags & fileHolderFlags) > 0 ? 1 : 0;
                sourceType = sourceType != 0 ? 4 : 1;
            } else {
                KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(wrapper.getFile().getFileId());
                sourceType = downloadInfo != null && downloadInfo.getState() == 1 ? 2 : 3;
            }
            int errorMergedCode = errorCode * 1000 + param;
            if (repeatMode2 == 3) {
                setNewEhc(101);
            } else if (repeatMode2 == 1) {
                setNewEhc(102);
            } else {
                setNewEhc(103);
            }
            traceSongPlay(wrapper, str, getCurrentPosition(), getDuration(), sourceType, errorMergedCode, isBuffering2(), 0);
        }
        int errorParam = errorCode == 13 || errorCode == 19 ? param : 0;
        try {
            reportError(wrapper, errorCode, errorParam);
            return;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void reportError(KGMusicWrapper wrapper, int errorCode, int param) {
        int musicType = -1;
        int quality = -1;
        if (wrapper!= null) {
            musicType = wrapper.getSongType();
            quality = wrapper.getQuality();
        }
        musicType = musicType == 0 ? 0 : -1;
        int installType = SettingPreferences.getInstance().getInstallType();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("oldver", SettingPreferences.getInstance().getOldVersion());
            jsonObj.put("musicType", musicType);
            if (currentSong != null) {
                jsonObj.put("playHash", ((KGMusicWrapper) currentSong).getHash());
            } else {
                jsonObj.put("playHash", "");
            }
            jsonObj.put("quality", quality);
            jsonObj.put("installType", installType);
            if (useDecodePlayer()) {
                jsonObj.put("decodePlayer", true);
            }
            jsonObj.put("mode", DisplayUtils.getDisplayMode());
            jsonObj.put("sdk", DisplayUtils.getSdkVersion());
            jsonObj.put("isCover", EnvManager.isCover());
            if (wrapper != null) {
                JSONObject sourceObj = new JSONObject();
                String filePath = wrapper.getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    JSONObject errObj = new JSONObject();
                    errObj.put("filePath", ((KGMusicWrapper) currentSong).getFilePath());
                    errObj.put("bitrate", ((KGMusicWrapper) currentSong).getBitrate());
                    errObj.put("hash", ((KGMusicWrapper) currentSong).getHash());
                    sourceObj.put("errorSong", errObj);
                } else {
                    jsonObj.put("path", filePath);
                    if (FileUtils2.exists(filePath)) {
                        jsonObj.put("existSize", FileUtils2.getSize(filePath));
                    } else {
                        jsonObj.put("exists", false);
                    }
                    LocalFile localFile = new LocalFile(filePath);
                    String parentFile = localFile.getParent();
                    jsonObj.put("parentPath", parentFile + " --- " + FileUtils2.exists(parentFile));
                    File[] files = FileUtils2.listFiles(parentFile);
                    if (files != null) {
                        jsonObj.put("listFilesSize", files.length);
                        if ((files).length > 1) {
                            jsonObj.put("listFile", files[1]);
                        } else if ((files).length > 0) {
                            jsonObj.put("listFile", files[0]);
                        }
                    } else {
                        jsonObj.put("listFilesSize", -1);
                    }
                }
                JSONObject songInfo = new JSONObject();
                songInfo.put("filePath", filePath);
                songInfo.put("bitrate", wrapper.getBitrate());
                songInfo.put("hash", wrapper.getHash());
                sourceObj.put("tempSong", songInfo);
                if (!TextUtils.isEmpty(wrapper.getDownloadKey())) {
                    String[] logs = DownloadLogHelper.getLogs(wrapper.getDownloadKey());
                    if (logs != null) {
                        JSONArray logsArray = new JSONArray();
                        for (String log : logs) {
                            logsArray.put(log);
                        }
                        sourceObj.put("downloadLogs", logsArray);
                    }
                    KGFile file = DownloadManager2.getFileByKey(wrapper.getDownloadKey());
                    if (file != null) {
                        JSONObject stateObj = new JSONObject();
                        stateObj.put("filesize", file.getFileSize());
                        stateObj.put("filePath", file.getFilePath());
                        stateObj.put("addTime", file.getAddTime());
                        stateObj.put("lastModifyTime", file.getLastModifyTime());
                        KGFileDownloadInfo info = FileHolderUtils.getDownloadInfo(file.getKey());
                        if (info != null) {
                            stateObj.put("state", info.getState());
                            stateObj.put("haveRead", info.getHaveRead());
                            stateObj.put("tmpPath", info.getTmpPath());
                        } else {
                            stateObj.put("state", -1);
                            stateObj.put("haveRead", 0);
                            stateObj.put("tmpPath", "");
                        }
                        List<FileHolder> holders = FileHolderQuery.getHolders(file.getKey());
                        if (holders != null) {
                            int combinedFlags = 0;
                            for (FileHolder holder : holders) {
                                combinedFlags |= holder.getFlags();
                            }
                            stateObj.put("holdtype", combinedFlags);
                        } else {
                            stateObj.put("holdtype", 0);
                        }
                        sourceObj.put("downloadState", stateObj);
                    }
                }
                jsonObj.put("songInfo", sourceObj);
            }
            if (param > 0) {
                jsonObj.put("streamErrorCode", param);
            }
            JSONObject dataObj = new JSONObject();
            dataObj.put("data", jsonObj);
            if (UserPrefs.isSessionValid()) {
                String log = DebugLog.getLog();
                if (log != null) {
                    dataObj.put("errorLog", log);
                }
            }
            StatisticsEvent event = new StatisticsEvent(7);
            event.setContent(dataObj.toString());
            switch (errorCode) {
                case 0:
                    event.setEventId(1200019);
                    break;
                case 1:
                    event.setEventId(1200006);
                    break;
                case 2:
                case 3:
                case 4:
                    event.setEventId(1200019);
                    break;
                case 5:
                    event.setEventId(1200020);
                    break;
                case 6:
                    event.setEventId(1000408);
                    break;
                case 7:
                    event.setEventId(1200008);
                    break;
                case 8:
                    event.setEventId(1200007);
                    break;
                case 9:
                    event.setEventId(1200018);
                    break;
                case 10:
                    event.setEventId(1200020);
                    break;
                case 11:
                    event.setEventId(1200022);
                    break;
                case 12:
                    event.setEventId(1200021);
                    break;
                case 13:
                    event.setEventId(1200023);
                    event.setStreamError(param);
                    break;
                case 14:
                    event.setEventId(1200025);
                    break;
                case 15:
                case 16:
                    event.setEventId(1200028);
                    break;
                case 17:
                    event.setEventId(1200029);
                    break;
                case 18:
                default:
                    break;
                case 19:
                    event.setEventId(1200026);
                    break;
                case 20:
                    event.setEventId(1200009);
                    break;
            }
            StatisticsManager.report(new StatisticsDispatch(context, event));
        } catch (JSONException e) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            PrintStream printStream = new PrintStream(outputStream);
            if (DebugLog.enabled) {
                DebugLog.info("KGPlayerManager", "Couldn't load lib: " + e.getMessage());
            }
            e.printStackTrace(printStream);
        }
    }

    private boolean useDecodePlayer() {
        return isUsingDecoder();
    }

    @Override
    public void pause() {
        pauseInstant(true);
    }

    public void pauseWithReason(int pauseReason) {
        pauseInternal(false, pauseReason);
    }

    public void pauseInstant(boolean pause) {
        pauseInternal(pause, 0);
    }

    public void pauseInternal(boolean pause, int pauseReason) {
        PlayerLogger.debug("KGPlayerManager", "pause: " + pauseReason + ", instant: " + pause);
        PauseReasonHolder.getInstance().setReason(pauseReason);
        if (isKuqunPlaying2()) {
            PlaybackReporter.getInstance().reportBuffering((KGMusicWrapper) currentSong,
                    ApmDataEnum.APM_KUQUN_BUFFERING, false, "");
        } else {
            PlaybackReporter.getInstance().reportBuffering((KGMusicWrapper) currentSong,
                    ApmDataEnum.APM_SONG_BUFFERING, false, "");
        }
        setPlayState(2);
        if (hasDlnaRenderer()) {
            dlnaController.pause();
        } else if (isUsingCrossPlatformPlayer()) {
            channelController.pause();
        } else {
            pauseEngine(pause);
        }
        showMessageRes(2);
        startIntent(new Intent("com.zaltatro.android.play_view_screen_on_action").putExtra(
                "screen_on", false));
        if (backgroundHelper != null) {
            backgroundHelper.onPause();
        }
        PlaybackReporter.getInstance().flush();
        DailyStatisticUtil.runDailyReport();
        saveQueueNotFrequent();
        if (EnvManager.isEnvReady()) {
            enableEcho(false);
        }
        AudiobookListenRecordUtils.onPausePlay((KGMusicWrapper) currentSong, getCurrentPosition());
    }

    public void restartPlayback() {
        if (isBusy()) {
            crossfadeEnabled = true;
        }
        pauseWithReason(68);
        bufferingLevel = 2;
    }

    @Override
    public boolean isBuffering3() {
        return getPlayerState() == 8;
    }

    @Override
    public boolean isBusy() {
        return isNetPlay || super.isBusy();
    }

    public boolean hasQueuedWork() {
        if (bufferCount2 != 0) {
            return true;
        }
        return isIdleState();
    }

    public void clearQueue(boolean showTip) {
        synchronized (playQueue) {
            setNewEhc(7);
            resetState();
            playQueue.clear();
            setAudioEffectMode(0);
            clearQueue();
            if (showTip) {
                showTipMessage("com.zaltatro.android.music.queuechanged");
                showTipMessage("com.zaltatro.android.music.metachanged");
            }
        }
    }

    public int removeRange(int start, int end) {
        int count = removeRangeCore(start, end);
        showTipMessage("com.zaltatro.android.music.queuechanged");
        return count;
    }
    private int removeRangeCore(int start, int end) {
        return removeRangeImpl(start, end, true);
    }
    private int removeRangeImpl(int start, int end, boolean tip) {
        synchronized (cacheBytes) {
            int pos = playQueue.getPosition();
            boolean curPlayingTrack = false;
            if (start <= pos && pos <= end) {
                bufferingLevel = 3;
                if (end < start) {
                    return 0;
                }
                curPlayingTrack = true;
            }
            if (start < 0) {
                start = 0;
            }
            if (end >= getQueueSize()) {
                end = getQueueSize() - 1;
            }
            PlayQueue<Object> oldQueue = new PlayQueue<Object>();
            for (int i = end; i >= start; i--) {
                playQueue.removeAt(i);
            }
            if (curPlayingTrack && tip) {
                setNewEhc(5);
                if (getQueueSize() == 0) {
                    showTipMessage("com.zaltatro.android.music.listchanged");
                    resetState();
                } else if ((playQueue.getPosition()) >= getQueueSize()) {
                    playQueue.setPosition(0);
                }
                boolean wasPlaying = wasPlaying();
                resetState();
                KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentWrapper();
                if (wrapper == null) {
                    ExceptionReporter.getInstance().report(11600063, 117);
                } else {
                    setNewEhc(5);
                    playWrapper(wrapper, wasPlaying);
                }
                if (wasPlaying) {
                    showMessageRes(2);
                }
            }
        }
        if (getQueueSize() <= 0) {
            showTipMessage("com.zaltatro.android.music.metachanged");
            showTipMessage("com.zaltatro.android.music.listen_part_changed");
        }
        return end - start + 1;
    }

    public int removeSongsById(long trackId, long sourceId) {
        int count;
        synchronized (cacheBytes) {
            count = 0;
            List<KGMusicWrapper> queue = playQueue.getList();
            for (int i = 0; i < getQueueSize(); i++) {
                if ((queue.get(i)).getSongId() == trackId) {
                    count += removeRangeCore(i, i);
                    i--;
                }
            }
        }
        showTipMessage("com.zaltatro.android.music.queuechanged");
        return count;
    }

    public void clearAll() {
        synchronized (playQueue) {
            setNewEhc(7);
            resetState();
            playQueue.clear();
            setAudioEffectMode(0);
            clearQueue();
            sendPlayerSession(8, -1, true);
            showTipMessage("com.zaltatro.android.music.metachanged");
            showTipMessage("com.zaltatro.android.music.listen_part_changed");
            showTipMessage("com.zaltatro.android.music.queuechanged");
            showTipMessage("com.zaltatro.android.music.playbackend");
        }
    }

}
