package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

import android.content.Context;

import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The trace of one song's play. The player records a play once under its key (hash, quality and
 * index) with trace(); a task made for that key then carries the recorded data and reports it.
 */
public class MusicTraceTask extends EasyTraceTask {
    public static final EasyTraceEvent MUSIC_PLAY = new EasyTraceEvent(19401, "MUSIC_PLAY", "统计", "歌曲播放");
    /** How many keys are remembered; the oldest are dropped past it. */
    private static final int MAX_TRACED = 200;

    private static final Map<String, TraceData> traced = new LinkedHashMap<String, TraceData>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, TraceData> eldest) {
            return size() > MAX_TRACED;
        }
    };

    private final TraceData traceData;

    public MusicTraceTask(Context context, String key) {
        super(context, MUSIC_PLAY);
        synchronized (traced) {
            traceData = traced.get(key);
        }
    }

    /** A task for a play that the caller traced itself (e.g. the mini app's player), under the event given. */
    public MusicTraceTask(Context context, EasyTraceEvent event, com.zaltatro.framework.statistics.easytrace.entity.PlayTraceEntity entity) {
        super(context, event);
        TraceData data = null;
        if (entity != null) {
            data = new TraceData();
            data.key = entity.getTraceKey();
            data.hash = entity.getHash();
            data.source = entity.getPlaySource();
            data.playFrom = entity.getPlayFrom();
            data.mixId = entity.getMixId();
            data.repeatMode = entity.getPlayMode() == null ? -1 : entity.getPlayMode().getValue();
            data.startMs = entity.getStartTime();
            data.durationMs = entity.getTimeLength();
            data.errorCode = entity.getErrorCode();
            data.playType = (int) entity.getPlayType();
            data.parsingTime = entity.getPrepareTime();
            data.playTime = entity.getTotalPlayTime();
            data.stopReason = entity.getAction();
            data.queueSize = entity.getQueueSize();
        }
        traceData = data;
    }

    /**
     * The scene a song plays in, for its trace: "front" while the app's process is in front of the
     * user, else "back".
     */
    public static String getScene() {
        android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
        android.app.ActivityManager.getMyMemoryState(info);
        return info.importance <= android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "front" : "back";
    }

    /** The sources of the songs about to play, by hash, for the plays whose entry names none. */
    private static final Map<String, String> pendingSources = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_TRACED;
        }
    };

    /** Remembers where the song about to play was started from; its play's trace carries it. */
    public static void traceSource(com.zaltatro.framework.service.PlaySourceKey key) {
        if (key == null || key.hash == null) {
            return;
        }
        synchronized (traced) {
            pendingSources.put(key.hash, key.source);
        }
    }

    public TraceData getTraceData() {
        return traceData;
    }

    /** Traces a click on a list's song to play it: the song's hash, name and the list's value for it. */
    public static void trace(com.zaltatro.framework.service.PlayInfoFactory.PlayInfo info) {
        if (info == null) {
            return;
        }
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.CLICK_PLAY);
        task.setSvar1(info.hash);
        task.setSvar2(info.extra == null ? "" : String.valueOf(info.extra));
        task.setSn(info.name);
        com.zaltatro.common.statistics.report.StatisticsReporter.report(task);
    }

    /** Whether a play was already recorded under the key. */
    public static boolean isTraced(String key) {
        synchronized (traced) {
            return traced.containsKey(key);
        }
    }

    /** Records the play of the song under the key. */
    public static void trace(String key, KGMusicWrapper wrapper, PlayMode repeatMode, long startMs, long durationMs, int errorCode,
            int playType, long segmentStart, boolean inQueue, long parsingTimeSum, long parsingTime, boolean seeked,
            long totalPlayTime, boolean bufferedPlay, int stopReason, int queueSize, int bufferCount, int ehc) {
        if (key == null || wrapper == null) {
            return;
        }
        TraceData data = new TraceData();
        data.key = key;
        data.hash = wrapper.getHash();
        data.source = wrapper.getSourcePath();
        if (data.source == null || data.source.isEmpty()) {
            synchronized (traced) {
                data.source = pendingSources.containsKey(data.hash) ? pendingSources.get(data.hash) : data.source;
            }
        }
        data.globalId = wrapper.getGlobalCollectionId();
        data.mixId = wrapper.getMixId();
        data.repeatMode = repeatMode == null ? -1 : repeatMode.getValue();
        data.startMs = startMs;
        data.durationMs = durationMs;
        data.errorCode = errorCode;
        data.playType = playType;
        data.segmentStart = segmentStart;
        data.inQueue = inQueue;
        data.parsingTimeSum = parsingTimeSum;
        data.parsingTime = parsingTime;
        data.seeked = seeked;
        data.playTime = totalPlayTime;
        data.bufferedPlay = bufferedPlay;
        data.stopReason = stopReason;
        data.queueSize = queueSize;
        data.bufferCount = bufferCount;
        data.ehc = ehc;
        data.fromPc = IDLNATools.isKGPCUsing();
        synchronized (traced) {
            traced.put(key, data);
        }
    }

    /**
     * Records an MV play as a trace under its own key ("mv_" hash and time) and returns the key,
     * so a task made for it reports the play.
     */
    public static String convert(com.zaltatro.framework.statistics.easytrace.entity.MvPlayTraceEntity entity) {
        if (entity == null) {
            return null;
        }
        TraceData data = new TraceData();
        data.key = "mv_" + entity.hash + "_" + entity.timestamp;
        data.hash = entity.hash;
        data.source = entity.channel;
        data.mixId = entity.mixSongId;
        data.startMs = entity.playPosition;
        data.durationMs = entity.playDuration;
        data.playType = entity.sourceType;
        data.seeked = entity.seekTarget != 0;
        data.playTime = entity.totalPlayTime;
        data.stopReason = entity.exitReason;
        data.bufferCount = entity.bufferTime;
        data.ehc = entity.ehc;
        data.playFrom = entity.videoType;
        synchronized (traced) {
            traced.put(data.key, data);
        }
        return data.key;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        if (traceData != null) {
            traceData.putTo(mKeyValueList);
        }
    }

    /** What was recorded of one play. */
    public static class TraceData {
        String key;
        String hash;
        String source;
        String globalId;
        String playFrom;
        long mixId;
        int repeatMode;
        long startMs;
        long durationMs;
        int errorCode;
        int playType;
        long segmentStart;
        boolean inQueue;
        long parsingTimeSum;
        long parsingTime;
        boolean seeked;
        long playTime;
        boolean bufferedPlay;
        int stopReason;
        int queueSize;
        int bufferCount;
        int ehc;
        boolean fromPc;

        /** How long the song was heard, in ms. */
        public long getPlayTime() {
            return playTime;
        }

        /** The source path of the song (where in the app it was played from). */
        public String getSource() {
            return source;
        }

        /** The global collection id of the song (its play list entry), or null. */
        public String getGlobalId() {
            return globalId;
        }

        public void setPlayFrom(String playFrom) {
            this.playFrom = playFrom;
        }

        /** Whether the PC client was playing when the play was recorded. */
        public boolean isFromPc() {
            return fromPc;
        }

        public void putTo(com.zaltatro.common.statistics.trace.task.KeyValueList list) {
            list.put("key", key);
            list.put("hash", hash);
            list.put("fo", source);
            if (playFrom != null) {
                list.put("play_from", playFrom);
            }
            list.put("mixid", mixId);
            list.put("mode", repeatMode);
            list.put("start", startMs);
            list.put("duration", durationMs);
            list.put("error", errorCode);
            list.put("play_type", playType);
            list.put("segment_start", segmentStart);
            list.put("in_queue", inQueue ? 1 : 0);
            list.put("parse_sum", parsingTimeSum);
            list.put("parse", parsingTime);
            list.put("seek", seeked ? 1 : 0);
            list.put("play_time", playTime);
            list.put("buffered", bufferedPlay ? 1 : 0);
            list.put("stop", stopReason);
            list.put("queue_size", queueSize);
            list.put("buffer_count", bufferCount);
            list.put("ehc", ehc);
        }
    }

    /**
     * The music trace statistics as a service of the support process. ServiceLocator serves it under key 2007; no caller of this build calls a method of
     * that key yet.
     */
    public static class TraceService {
        private static final TraceService INSTANCE = new TraceService();
        private final IpcCallback callback = new IpcCallback.Unserved("TraceService");

        public static TraceService getInstance() {
            return INSTANCE;
        }

        public IpcCallback asIpcCallback() {
            return callback;
        }
    }
}
