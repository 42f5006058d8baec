/*
 * Collects playback-quality events for one stream and forwards them as ReservedWords records to a
 * SourceObserver sink, using one callback per event kind. Lifecycle calls drive one-shot records:
 * startMonitoring sends onStart and arms a watchdog, and onPlayStart, reportStuck,
 * scheduleStuckCheck and stop add further records before stop tears down. Each stall message
 * reaching onVideoBlock feeds two paths. The outer one queues SampleEntry items and reports a
 * BlockSummary through onTry. The inner BlockScheduler groups BlockRecords into windows, matches
 * them with one-second BlockStats built from MediaPack samples, scores a fault code and reports
 * through onCase. Every delayed task is posted on the single Handler taken from the
 * ServiceProvider.
 */
package com.zaltatro.fanxing.allinone.base.fastream.stats.quality;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamStatsReporter {
    /**
     * Replaced in the constructor by getExtendsCount; when positive, buildSummary drops any block
     * whose duration reaches it.
     */
    private int blockReportInterval = 10000;
    /**
     * Set by the first reportBlock call, which sends with doFlag true; after that, summaries are
     * reported only while isPrivateEnabled holds.
     */
    private boolean blockReported;
    /**
     * Audio 0, video 1 and mixed 2 are assigned in the constructor; the summary and window code
     * writes the same values as literals.
     */
    private final int blockTypeAudio;
    private final int blockTypeMixed;
    private final int blockTypeVideo;
    /**
     * Taken from isFinallyEnabled; it gates forwarding of MediaPack data and makes the scheduler
     * hold a window back for matching stats instead of sending it at once.
     */
    private boolean blockingEnabled;
    /**
     * Queue of short blocks for the outer summary path; fetchBlock reads it and buildSummary
     * resets it after each summary.
     */
    private LinkedList<SampleEntry> blocks;
    private BlockScheduler blockScheduler;
    /**
     * Replaced by getDefaultCount; it is the watchdog delay and the elapsed-time limit for
     * timeoutReport and reportStuck.
     */
    private int connectTimeout = 10000;
    private String currentHost;
    /**
     * Source of per-host rate and score in fillInfo, and holder of the recordStat/clearStat
     * bookkeeping for the current host.
     */
    private StreamDataSource.StatsProvider dnsCache;
    /**
     * True until the watchdog fires or reportStuck sends; while still true at stop, the pending
     * summary is flushed and timeoutReport runs.
     */
    private boolean first;
    /**
     * Never reset by stop, so onPlayStart's one-time reports happen once per reporter instance.
     */
    private boolean firstStart;
    private Handler handler;
    private boolean hasStall;
    /**
     * Snapshot of isDataReady taken at startMonitoring; it decides whether block reports wait for
     * isLiveStream or for watchDogFired.
     */
    private boolean isInitialized;
    /**
     * Only ever set to true, by a stall in setStreamTag; BlockScheduler.isGoing refuses all work
     * until it is set.
     */
    private boolean isLiveStream;
    private boolean isMonitoring;
    /**
     * Baseline pair of elapsedRealtime ms and total bytes; fillInfo turns the difference to the
     * next sample into a rate and then moves the baseline forward.
     */
    private Pair<Long, Long> lastRxBytes;
    private Pair<Long, Long> lastTxBytes;
    /**
     * Threshold on the summed byteCount of queued SampleEntry items in fetchBlock.
     */
    private int minBlockSize;
    /**
     * Together with netWorkOk this picks the action code the 30-second stuck check passes to
     * reportStat.
     */
    private boolean netChanged;
    private boolean netWorkOk;
    /**
     * Wall-clock ms of the first onPlayStart; realSend reports each window start relative to it.
     */
    private long playStartTime;
    private int priority;
    private Runnable reportTask;
    private StreamDataSource.SourceObserver reportSink;
    private String serverAddr;
    /**
     * elapsedRealtime at startMonitoring; each lifecycle record reports its time as the distance
     * from this.
     */
    private long startTs;
    /**
     * Makes reportStat send at most once per monitoring session; stop clears it.
     */
    private boolean statReported;
    private StreamDataSource statsConfig;
    private long streamId;
    private StreamPlayer.StreamInfo2 streamInfo;
    /**
     * Starts at "-3" and is overwritten by setStreamTag; the watchdog and timeout records carry it
     * in shortWord.
     */
    private String streamTag;
    /**
     * Set when reportStuck sends and not cleared by stop, so that record goes out at most once per
     * instance.
     */
    private boolean stuckReported;
    /**
     * Latest stream URL from setUrl or a block message; fillInfo queries the DNS stats for its
     * host.
     */
    private String videoDataURL;
    /**
     * Set when the watchdog record goes out; while isInitialized is false, block summaries are
     * reported only after this is set.
     */
    private boolean watchDogFired;
    private Runnable watchDogTask;

    /**
     * One stall block on the outer path: arrival time in elapsedRealtime ms, pts, a config-scaled
     * byteCount, the video flag and the duration in ms.
     */
    private static class SampleEntry {
        boolean isVideo;
        long pts;
        long timeMs;
        int byteCount;
        int duration;

        public SampleEntry(long timeMs, long pts, int byteCount, boolean isVideo, int duration) {
            this.timeMs = timeMs;
            this.pts = pts;
            this.byteCount = byteCount;
            this.isVideo = isVideo;
            this.duration = duration;
        }
    }

    /**
     * Aggregate of several SampleEntry items handed to reportBlock: item count, type 0/1/2, summed
     * duration and bytes, and the pts of the last item counted.
     */
    private static class BlockSummary {
        public int bytes;
        public int count;
        long pts;
        public int totalDuration;
        public int type;

        public BlockSummary(int count, int type, int duration, int bytes, long pts) {
            this.count = count;
            this.type = type;
            this.totalDuration = duration;
            this.bytes = bytes;
            this.pts = pts;
        }
    }

    /**
     * Stall message from the player. pts is a comma-separated string whose second field is parsed
     * as the pts; streamAddr becomes videoDataURL.
     */
    public static class VideoBlockMsg {
        int duration;
        boolean isVideoBlock;
        String pts;
        int streamId;
        String streamAddr;

        public VideoBlockMsg(String streamAddr, int streamId, int duration, String pts, boolean isVideoBlock) {
            this.streamAddr = streamAddr;
            this.streamId = streamId;
            this.duration = duration;
            this.pts = pts;
            this.isVideoBlock = isVideoBlock;
        }

        @Override
        public String toString() {
            return "VideoBlockMsg{streamAddr='" + this.streamAddr + "', streamId=" + this.streamId + ", duration=" + this.duration + ", pts='" + this.pts + "', isVideoBlock=" + this.isVideoBlock + '}';
        }
    }

    /**
     * One sampling of video and audio timing arrays plus a JSON frame object with pts, ts and
     * metric arrays, consumed by BlockScheduler.onMediaPack.
     */
    public static class MediaPack {
        JSONObject framePack;
        StreamStats audioInfo;
        StreamStats videoInfo;

        public MediaPack(StreamStats videoInfo, StreamStats audioInfo, JSONObject framePack) {
            // Both infos get the same wall-clock stamp; computeStats copies the video one into
            // statStartTime, which bounds the DNS query window in fillInfo.
            audioInfo.startTimeMs = videoInfo.startTimeMs = System.currentTimeMillis();
            this.videoInfo = videoInfo;
            this.audioInfo = audioInfo;
            this.framePack = framePack;
        }

        @Override
        public String toString() {
            return "videoInfo : " + this.videoInfo.toString() + " | audioInfo : " + this.audioInfo.toString() + " | framePack :" + this.framePack.toString();
        }
    }

    /**
     * Windowing engine for stall blocks. addBlockRecord caches each record and queues it in
     * curBlocks. report closes a window once its span passes getBlockIntervalMs and its summed
     * weight reaches getMinBlockBytes, and send delivers it now or after 3 s. onMediaPack builds
     * one BlockStats per ts step, and realSend scores the stats whose records match the window's
     * arrivals.
     */
    private class BlockScheduler {
        private final int audioBlockSize;
        /**
         * Rolling buffer of the last 30 audio samples; computeStats scans it when filling each
         * BlockStats.
         */
        private List<StreamStats> audioStats;
        /**
         * Last 15 finished BlockStats; realSend searches them for records that belong to the
         * window being sent.
         */
        private List<BlockStats> blockStats = new LinkedList<>();
        /**
         * Window held back while blockingEnabled; finishStat sends it once a stat contains its
         * last arrival, or the 3-second postTask sends it first.
         */
        private MediaPackWindow cachedWindow;
        /**
         * Records of the window being built; fetch sums them without removing any, and send clears
         * them.
         */
        private LinkedList<BlockRecord> curBlocks = new LinkedList<>();
        private final int frameBlockSize;
        private final int lowBlockSize;
        /**
         * Set after every realSend. Once set, isGoing and isContinuous turn false unless
         * isPrivateEnabled, which stops both windowing and the periodic tick.
         */
        private boolean pause = false;
        private Runnable postTask;
        /**
         * Last 67 block records, kept even while isGoing is false, so finishStat can attach the
         * stalls whose pts fall inside each stat.
         */
        private List<BlockRecord> recordCache = new LinkedList<>();
        /**
         * Last finished stat; onMediaPack compares ts against it to chain, gap-fill or drop new
         * stats.
         */
        private BlockStats recordStats;
        private Runnable reportTask;
        private List<StreamStats> videoStats;

        /**
         * Metrics for one step of ts, covering the pts range (startPts, endPts]. A value of -1
         * means missing. The constructor fills slots 0, 1, 2 and 6 of af and vf and slots 0 and 2
         * of ar and vr from the frame JSON. computeStats fills slots 3 to 5 and range slot 1.
         */
        public class BlockStats {
            public double audioMetric0;
            public double audioMetric1;
            public double audioMetric2;
            public double audioMetric3;
            public double audioMetric4;
            public double audioMetric5;
            public double audioMetric6;
            public double audioRange0;
            public double audioRange1;
            private List<String> deviceInfo;
            private List<BlockRecord> stuckRecords;
            public double videoMetric0;
            public double videoMetric1;
            public double videoMetric2;
            public double videoMetric3;
            public double videoMetric4;
            public double videoMetric5;
            public double videoMetric6;
            public double videoRange0;
            public double videoRange1;
            public double videoRange2;
            public double audioRange2 = -1.0d;
            public long endPts = -1;
            /**
             * Holds the arrivalMs values of matching records rather than pts; realSend matches
             * windows against these arrival times.
             */
            private List<Long> recordPts;
            public long startPts = -1;
            public long ts = -1;
            public long statStartTime = -1;

            /**
             * If pts or ts is missing, the swallowed exception leaves those fields at -1. Metric
             * arrays of any other length are ignored, so their slots keep -1.
             */
            public BlockStats(JSONObject frameObj) {
                this.audioMetric0 = -1.0d;
                this.audioMetric1 = -1.0d;
                this.audioMetric2 = -1.0d;
                this.audioMetric3 = -1.0d;
                this.audioMetric4 = -1.0d;
                this.audioMetric5 = -1.0d;
                this.audioMetric6 = -1.0d;
                this.audioRange0 = -1.0d;
                this.audioRange1 = -1.0d;
                this.videoMetric0 = -1.0d;
                this.videoMetric1 = -1.0d;
                this.videoMetric2 = -1.0d;
                this.videoMetric3 = -1.0d;
                this.videoMetric4 = -1.0d;
                this.videoMetric5 = -1.0d;
                this.videoMetric6 = -1.0d;
                this.videoRange0 = -1.0d;
                this.videoRange1 = -1.0d;
                this.videoRange2 = -1.0d;
                if (frameObj != null) {
                    try {
                        this.endPts = (long) frameObj.getInt("pts");
                        // Each stat spans 1000 pts units ending at its pts: for example pts 5000
                        // gives the range (4000, 5000].
                        this.startPts = this.endPts - 1000L;
                        this.ts = frameObj.getLong("ts");
                    } catch (Exception e) {
                    }
                    JSONArray jSONArray = frameObj.optJSONArray("af");
                    if (jSONArray != null && jSONArray.length() == 4) {
                        this.audioMetric0 = jSONArray.optDouble(0);
                        this.audioMetric1 = jSONArray.optDouble(1);
                        this.audioMetric2 = jSONArray.optDouble(2);
                        this.audioMetric6 = jSONArray.optDouble(3);
                    }
                    JSONArray ar = frameObj.optJSONArray("ar");
                    if (ar != null && ar.length() == 2) {
                        this.audioRange0 = ar.optDouble(0);
                        this.audioRange2 = ar.optDouble(1);
                    }
                    jSONArray = frameObj.optJSONArray("vf");
                    if (jSONArray != null && jSONArray.length() == 4) {
                        this.videoMetric0 = jSONArray.optDouble(0);
                        this.videoMetric1 = jSONArray.optDouble(1);
                        this.videoMetric2 = jSONArray.optDouble(2);
                        this.videoMetric6 = jSONArray.optDouble(3);
                    }
                    ar = frameObj.optJSONArray("vr");
                    if (ar != null && ar.length() == 2) {
                        this.videoRange0 = ar.optDouble(0);
                        this.videoRange2 = ar.optDouble(1);
                    }
                }
            }

            /**
             * Writes af and vf as 7 values and ar and vr as 3, plus ts, each stall as
             * "startMs,durationMs" and the device list. scoreBlock depends on the length of 7 and
             * the list of 8.
             */
            public JSONObject toJson() throws JSONException {
                JSONObject map = new JSONObject();
                map.put("ts", this.ts);
                if (this.stuckRecords != null) {
                    List<String> recordsStr = new LinkedList<>();
                    int size = this.stuckRecords.size();
                    for (int i = 0; i < size; i++) {
                        BlockRecord record = this.stuckRecords.get(i);
                        recordsStr.add(record.startMs + "," + record.durationMs);
                    }
                    map.put("stuck", recordsStr);
                }
                JSONArray jSONArray = new JSONArray();
                jSONArray.put(this.audioMetric0);
                jSONArray.put(this.audioMetric1);
                jSONArray.put(this.audioMetric2);
                jSONArray.put(this.audioMetric3);
                jSONArray.put(this.audioMetric4);
                jSONArray.put(this.audioMetric5);
                jSONArray.put(this.audioMetric6);
                map.put("af", jSONArray);
                jSONArray = new JSONArray();
                jSONArray.put(this.audioRange0);
                jSONArray.put(this.audioRange1);
                jSONArray.put(this.audioRange2);
                map.put("ar", jSONArray);
                jSONArray = new JSONArray();
                jSONArray.put(this.videoMetric0);
                jSONArray.put(this.videoMetric1);
                jSONArray.put(this.videoMetric2);
                jSONArray.put(this.videoMetric3);
                jSONArray.put(this.videoMetric4);
                jSONArray.put(this.videoMetric5);
                jSONArray.put(this.videoMetric6);
                map.put("vf", jSONArray);
                jSONArray = new JSONArray();
                jSONArray.put(this.videoRange0);
                jSONArray.put(this.videoRange1);
                jSONArray.put(this.videoRange2);
                map.put("vr", jSONArray);
                if (this.deviceInfo != null) {
                    map.put("device", this.deviceInfo);
                }
                return map;
            }
        }

        /**
         * Summary of the current curBlocks: start of the first record, type 0/1 (2 once types
         * mix), count, summed duration and weight, and every record's arrivalMs.
         */
        public class MediaPackWindow {
            public List<Long> arrivals;
            public int count;
            public int durationMs;
            public long startMs;
            public int type;
            public float weight;

            public MediaPackWindow() {
            }
        }

        /**
         * Stall as seen by the scheduler, stamped with wall-clock time on arrival and weighted by
         * a config ratio applied to its duration.
         */
        public class BlockRecord {
            public long arrivalMs;
            public int durationMs;
            public long pts;
            public long startMs;
            public int type;
            public float weight;

            /**
             * Assumes the block ended on arrival, so startMs is arrival minus duration. Weight is
             * computed in float: a 500 ms video block with getBreakCount 100 and getFinalCount 2
             * weighs 500/100*2 = 10.
             */
            public BlockRecord(VideoBlockMsg msg) {
                this.arrivalMs = System.currentTimeMillis();
                this.startMs = this.arrivalMs - ((long) msg.duration);
                if (msg.isVideoBlock) {
                    this.weight = (((float) msg.duration) * 1.0f) / ((float) StreamStatsReporter.this.statsConfig.getBreakCount()) * ((float) StreamStatsReporter.this.statsConfig.getFinalCount());
                } else {
                    this.weight = (((float) msg.duration) * 1.0f) / ((float) StreamStatsReporter.this.statsConfig.getVoidCount()) * ((float) StreamStatsReporter.this.statsConfig.getSwitchCount());
                }
                this.type = msg.isVideoBlock ? 1 : 0;
                this.durationMs = msg.duration;
                // Replaces a null pts in the message itself, so buildSummary later sees "0,0" as
                // well. Only the second field is used, and a single field gives pts 0.
                msg.pts = msg.pts != null ? msg.pts : "0,0";
                String[] ptsa = msg.pts.split(",");
                this.pts = ptsa.length > 1 ? Long.parseLong(ptsa[1]) : 0L;
            }
        }

        /**
         * The periodic report task is posted at once, so handler and statsConfig must already be
         * set on the outer instance. Each tick reports with interval 0 and weight 0 and reposts
         * itself every getBlockIntervalMs while isContinuous holds.
         */
        public BlockScheduler() {
            this.frameBlockSize = 10;
            this.audioBlockSize = 9;
            this.lowBlockSize = 8;
            this.reportTask = new Runnable() {
                @Override
                public void run() {
                    // With interval 0, canFetch computes remaining = -(lateTime - interval), which
                    // is at most 0, so every tick closes a window whose first block started at
                    // least one interval ago.
                    BlockScheduler.this.report(System.currentTimeMillis(), 0, 0.0f, false);
                    if (BlockScheduler.this.isContinuous()) {
                        StreamStatsReporter.this.handler.postDelayed(BlockScheduler.this.reportTask, (long) BlockScheduler.this.getBlockIntervalMs());
                    }
                }
            };
            StreamStatsReporter.this.handler.post(this.reportTask);
        }

        /**
         * Cancels both timers before the forced final report, so a window held in cachedWindow is
         * never sent: send already cleared its records from curBlocks.
         */
        public void release() {
            StreamStatsReporter.this.handler.removeCallbacks(this.reportTask);
            this.reportTask = null;
            StreamStatsReporter.this.handler.removeCallbacks(this.postTask);
            this.postTask = null;
            // The forced report sends whatever curBlocks holds if its weight meets the threshold,
            // but only while isGoing still holds.
            report(System.currentTimeMillis(), 0, 0.0f, true);
            if (this.videoStats != null) {
                this.videoStats.clear();
            }
            if (this.audioStats != null) {
                this.audioStats.clear();
            }
            if (this.blockStats != null) {
                this.blockStats.clear();
            }
            if (this.cachedWindow != null) {
                this.cachedWindow = null;
            }
        }

        /**
         * The config count is in seconds: 5 gives a 5000 ms window span.
         */
        public int getBlockIntervalMs() {
            return StreamStatsReporter.this.statsConfig.getThrowsCount() * 1000;
        }

        /**
         * Compared against a window's summed weight (a float), not a byte count.
         */
        public int getMinBlockBytes() {
            return StreamStatsReporter.this.statsConfig.getQueueSize();
        }

        /**
         * Windowing runs only once a stall has marked the stream live, and stops after the first
         * send unless isPrivateEnabled.
         */
        public boolean isGoing() {
            if (!StreamStatsReporter.this.isLiveStream) {
                return false;
            }
            if (this.pause && !StreamStatsReporter.this.statsConfig.isPrivateEnabled()) {
                return false;
            }
            return true;
        }

        /**
         * Unlike isGoing this ignores isLiveStream, so the periodic tick keeps rescheduling before
         * the stream turns live.
         */
        public boolean isContinuous() {
            if (this.pause && !StreamStatsReporter.this.statsConfig.isPrivateEnabled()) {
                return false;
            }
            return true;
        }

        /**
         * A null message is ignored. The cache drops its oldest record at 67 entries, and offer
         * only queues the record while isGoing holds.
         */
        public void addBlockRecord(VideoBlockMsg block) {
            if (block != null) {
                BlockRecord record = new BlockRecord(block);
                if (this.recordCache.size() == 67) {
                    this.recordCache.remove(0);
                }
                this.recordCache.add(record);
                offer(record);
            }
        }

        /**
         * The report runs against the new record's arrival before the record is queued. If that
         * report sends and clears curBlocks, the record starts the next window.
         */
        public void offer(BlockRecord record) {
            if (isGoing()) {
                long arrivedTime = record.startMs + ((long) record.durationMs);
                report(arrivedTime, record.durationMs, record.weight, false);
                this.curBlocks.offer(record);
            }
        }

        /**
         * The normal path loops: a window that meets the threshold is sent, and a light one drops
         * its oldest record so the window slides forward. The forced path sends a single fetch; an
         * empty queue gives weight 0, which only passes a threshold of 0 or less.
         */
        public void report(long arrivedTime, int interval, float weight, boolean forced) {
            if (isGoing()) {
                if (!forced) {
                    while (canFetch(arrivedTime, interval, weight)) {
                        MediaPackWindow cand = fetch();
                        if (cand.weight >= ((float) getMinBlockBytes())) {
                            // With blockingEnabled only one window is held at a time, so the loop
                            // stops after handing it to the delayed send.
                            if (StreamStatsReporter.this.blockingEnabled) {
                                this.cachedWindow = cand;
                                send(cand, false);
                                return;
                            }
                            // send clears curBlocks, so the next canFetch returns false and the
                            // loop ends.
                            send(cand, true);
                        } else {
                            this.curBlocks.poll();
                        }
                    }
                    return;
                }
                MediaPackWindow cand = fetch();
                if (cand.weight >= ((float) getMinBlockBytes())) {
                    send(cand, true);
                }
            }
        }

        /**
         * Decides whether the window must close before the new block joins it. Example: interval
         * 5000, window start 0, a block of 1500 ms and weight 3 arriving at 6000, current weight
         * 2, threshold 4. remaining = 1500 - 1000 = 500, projected = 2 + 500/1500*3 = 3 < 4, so it
         * returns true.
         */
        public boolean canFetch(long arrivedTime, int interval, float weight) {
            if (this.curBlocks.isEmpty()) {
                return false;
            }
            long lateTime = arrivedTime - this.curBlocks.peek().startMs;
            if (lateTime >= ((long) getBlockIntervalMs())) {
                long remaining = interval - (lateTime - ((long) getBlockIntervalMs()));
                // Remaining is 0 or less when the new block began after the window's span ended,
                // so the window closes without projecting.
                if (remaining <= 0) {
                    return true;
                }
                MediaPackWindow cand = fetch();
                // Returns false when the part of the new block that falls inside the span would
                // lift the weight to the threshold, so the block is queued and the window grows.
                // When the projection falls short it returns true and the window closes now.
                return !(((double) cand.weight) + ((double) remaining) * 1.0 / ((double) interval) * ((double) weight) >= ((double) getMinBlockBytes()));
            }
            return false;
        }

        /**
         * Reads every queued record without removing any; a type mismatch at any position marks
         * the window 2 for the rest of the scan.
         */
        public MediaPackWindow fetch() {
            MediaPackWindow ret = new MediaPackWindow();
            List<Long> arrivedTimeList = new LinkedList<>();
            for (int i = 0; i < this.curBlocks.size(); i++) {
                BlockRecord record = this.curBlocks.get(i);
                if (i == 0) {
                    ret.startMs = record.startMs;
                    ret.type = record.type;
                }
                if (!(ret.type == record.type)) {
                    ret.type = 2;
                }
                ret.count++;
                ret.durationMs += record.durationMs;
                ret.weight += record.weight;
                arrivedTimeList.add(Long.valueOf(record.arrivalMs));
            }
            ret.arrivals = arrivedTimeList;
            return ret;
        }

        /**
         * Clears the queue and cancels any earlier delayed send, so a newer deferred window
         * replaces an older one. streamReady is captured now, not when the delayed task runs.
         */
        public void send(final MediaPackWindow window, boolean immediate) {
            this.curBlocks.clear();
            if (this.postTask != null) {
                StreamStatsReporter.this.handler.removeCallbacks(this.postTask);
            }
            final boolean streamReady = StreamStatsReporter.this.streamInfo.isValid();
            if (immediate) {
                realSend(window, streamReady);
            } else {
                this.postTask = new Runnable() {
                    @Override
                    public void run() {
                        BlockScheduler.this.realSend(window, streamReady);
                    }
                };
                StreamStatsReporter.this.handler.postDelayed(this.postTask, 3000L);
            }
        }

        /**
         * Returns false without reporting for a null or light window. Each BlockStats whose
         * arrival list shares any time with the window is serialized and scored once (the inner
         * loop breaks on the first match). The scores are tallied into statRes, indexed 1 to 10.
         */
        private boolean realSend(MediaPackWindow window, boolean streamReady) {
            if (window == null) {
                return false;
            }
            if (window.weight < ((float) getMinBlockBytes())) {
                return false;
            }
            List<String> deviceInfo = new LinkedList<>();
            int[] statRes = new int[11];
            if (window.arrivals != null && window.arrivals.size() > 0) {
                try {
                    int bstSize = this.blockStats.size();
                    for (int i = 0; i < bstSize; i++) {
                        BlockStats statItem = this.blockStats.get(i);
                        if (statItem.recordPts != null) {
                            int ptsSize = statItem.recordPts.size();
                            for (int j = 0; j < ptsSize; j++) {
                                if (window.arrivals.contains(statItem.recordPts.get(j))) {
                                    JSONObject deviceObj = statItem.toJson();
                                    // Video arrays are scored only for pure video windows (type
                                    // 1); audio-only and mixed windows are scored on the audio
                                    // arrays.
                                    int score = scoreBlock(deviceObj, window.type == 1);
                                    // Every value scoreBlock returns falls in 1 to 10, so this
                                    // range check counts each matched stat.
                                    if (score < 11 && score > 0) {
                                        statRes[score] = statRes[score] + 1;
                                    }
                                    deviceInfo.add(deviceObj.toString());
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Most frequent fault code among the matched stats wins; 9 when nothing matched
            int faultScore = 9;
            if (deviceInfo.size() > 0) {
                faultScore = 1;
                int maxCount = 0;
                for (int code = 1; code < 11; code++) {
                    // The comparison is strict, so a tie goes to the lowest code: statRes[3] =
                    // statRes[5] = 2 gives 3.
                    if (statRes[code] > maxCount) {
                        maxCount = statRes[code];
                        faultScore = code;
                    }
                }
            }
            // If onPlayStart has not run, playStartTime is 0 and this is the absolute wall-clock
            // start.
            long timestamp = window.startMs - StreamStatsReporter.this.playStartTime;
            ReservedWords reportData = new ReservedWords();
            // True only for the first send of a scheduler, since pause is set just below.
            reportData.doFlag = !this.pause;
            reportData.intWord = StreamStatsReporter.this.streamId + "";
            reportData.floatWord = String.valueOf(window.durationMs);
            reportData.classWord = String.valueOf(window.count);
            reportData.finalWord = String.valueOf(window.weight);
            reportData.forWord = StreamStatsReporter.this.streamInfo.getHeight(StreamStatsReporter.this.streamId) + "";
            reportData.caseWord = StreamStatsReporter.this.serverAddr;
            reportData.tryWord = String.valueOf(window.type);
            reportData.byteWord = String.valueOf(timestamp);
            reportData.longWord = JsonUtils.toJson(deviceInfo);
            reportData.charWord = StreamStatsReporter.this.streamInfo.getUrl(StreamStatsReporter.this.streamId);
            reportData.superWord = String.valueOf(window.startMs);
            reportData.shortWord = String.valueOf(faultScore);
            reportData.gotoWord = StreamStatsReporter.this.streamInfo.getBitrate(StreamStatsReporter.this.streamId) + "";
            reportData.breakWord = StreamStatsReporter.this.streamInfo.getCodec(StreamStatsReporter.this.streamId) + "";
            reportData.catchWord = StreamStatsReporter.this.streamInfo.getState(StreamStatsReporter.this.streamId) + "";
            reportData.elseWord = StreamStatsReporter.this.streamInfo.getFps(StreamStatsReporter.this.streamId) + "";
            reportData.thisWord = streamReady ? "1" : "0";
            reportData.throwWord = StreamStatsReporter.this.streamInfo.getName(StreamStatsReporter.this.streamId);
            StreamStatsReporter.this.reportSink.onCase(reportData);
            // Stops further windowing through isGoing unless isPrivateEnabled.
            this.pause = true;
            return true;
        }

        // Finds the first metric that dropped below 60% of the previous one and maps it to a fault code
        private int scoreBlock(JSONObject blockStats, boolean video) {
            if (blockStats == null) {
                return 9;
            }
            JSONArray ja = video ? blockStats.optJSONArray("vf") : blockStats.optJSONArray("af");
            // Index 6 serves as the starting baseline and indices 0 to 5 are compared in order,
            // each with the one before it. Example vf: index 6 = 31, then 30, 29, 12. 30 > 18.6
            // and 29 > 18, but 12 <= 17.4, so idx 2 returns 3.
            if (ja != null && 7 == ja.length()) {
                try {
                    double lastVal = ja.getDouble(6);
                    int idx = 0;
                    while (idx < 6) {
                        // lastVal can only be -1 on the first pass, because each later baseline is
                        // a value already checked.
                        if (-1.0d == lastVal) {
                            return 9;
                        }
                        double val = ja.getDouble(idx);
                        if (-1.0d == val) {
                            return 9;
                        }
                        if (val <= lastVal * 0.6d) {
                            // A drop at index 3 is classified from device entries 6 and 7, the DNS
                            // rate and score that fillInfo places there. Any other list size gives
                            // 9.
                            if (idx == 3) {
                                List<?> measure = (List<?>) blockStats.opt("device");
                                if (measure != null && 8 == measure.size()) {
                                    String devBw = (String) measure.get(6);
                                    String devThru = (String) measure.get(7);
                                    float threshold = StreamStatsReporter.this.statsConfig.isAbstractEnabled();
                                    // A value counts as flagged when it is above the threshold or
                                    // not positive, so the "-1" placeholder always counts: both
                                    // flagged gives 5, only the last flagged gives 4, anything
                                    // else gives 10.
                                    boolean devBwCheck = Float.valueOf(devBw) > threshold || Float.valueOf(devBw) <= 0.0F;
                                    boolean devThruCheck = Float.valueOf(devThru) > threshold || Float.valueOf(devThru) <= 0.0F;
                                    if (devBwCheck && devThruCheck) {
                                        return 5;
                                    }
                                    if (!devBwCheck && devThruCheck) {
                                        return 4;
                                    }
                                    return 10;
                                }
                                return 9;
                            }
                            // Drops at indices 4 and 5 map to codes 6 and 7, and indices 0 to 2
                            // map to 1 to 3. No drop at all gives 8.
                            if (idx > 3) {
                                return idx + 2;
                            }
                            return idx + 1;
                        }
                        idx++;
                        lastVal = val;
                    }
                    return 8;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return 10;
                }
            }
            return 9;
        }

        /**
         * Samples are ignored until isGoing holds. The 30 most recent video and audio samples are
         * kept for computeStats.
         */
        public void onMediaPack(MediaPack pack) {
            if (!isGoing()) {
                return;
            }
            if (pack == null) {
                return;
            }
            if (this.videoStats == null) {
                this.videoStats = new LinkedList<>();
            }
            if (this.audioStats == null) {
                this.audioStats = new LinkedList<>();
            }
            if (this.videoStats.size() == 30) {
                this.videoStats.remove(0);
            }
            if (this.audioStats.size() == 30) {
                this.audioStats.remove(0);
            }
            this.videoStats.add(pack.videoInfo);
            this.audioStats.add(pack.audioInfo);
            BlockStats stat = new BlockStats(pack.framePack);
            if (this.recordStats != null) {
                // Gap example: the previous stat has ts 10 and endPts 5000, the new one ts 12 and
                // range (7000, 8000]. The loop adds a filler with ts 11 and p = max(6000, 7000) =
                // 7000, covering (6000, 7000], then the new stat is finished.
                if (stat.ts - this.recordStats.ts > 1L) {
                    // Fill the gap with empty stats, one per missing second
                    while (stat.ts - this.recordStats.ts > 1L) {
                        long p = this.recordStats.endPts + 1000L > stat.startPts ? this.recordStats.endPts + 1000L : stat.startPts;
                        JSONObject j = new JSONObject();
                        try {
                            j.put("pts", p);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BlockStats emptyStat = new BlockStats(j);
                        emptyStat.ts = this.recordStats.ts + 1L;
                        finishStat(emptyStat, this.recordStats);
                        this.recordStats = emptyStat;
                    }
                } else {
                    // A ts equal to or behind the previous one drops the sample. A step of exactly
                    // 1 chains the ranges so no pts is lost between stats.
                    if (stat.ts - this.recordStats.ts != 1L) {
                        return;
                    }
                    stat.startPts = this.recordStats.endPts;
                }
            }
            finishStat(stat, this.recordStats);
            this.recordStats = stat;
        }

        /**
         * Computes the metrics, attaches the cached stalls whose pts fall in (startPts, endPts],
         * and keeps the 15 most recent stats. It then releases the held window once this stat
         * contains that window's last arrival.
         */
        private void finishStat(BlockStats stat, BlockStats lastStat) {
            if (stat != null) {
                computeStats(stat, lastStat);
                fillInfo(stat, lastStat);
                List<BlockRecord> stuckRecords = new LinkedList<>();
                List<Long> timestamps = new LinkedList<>();
                int size = this.recordCache.size();
                for (int i = 0; i < size; i++) {
                    BlockRecord record = this.recordCache.get(i);
                    if (record.pts > stat.startPts && record.pts <= stat.endPts) {
                        stuckRecords.add(record);
                        timestamps.add(Long.valueOf(record.arrivalMs));
                    }
                }
                stat.stuckRecords = stuckRecords;
                stat.recordPts = timestamps;
                if (this.blockStats.size() == 15) {
                    this.blockStats.remove(0);
                }
                this.blockStats.add(stat);
                if (this.cachedWindow != null && this.cachedWindow.arrivals != null) {
                    int arriveSize = this.cachedWindow.arrivals.size();
                    if (arriveSize > 0 && stat.recordPts.contains(this.cachedWindow.arrivals.get(arriveSize - 1))) {
                        // Sending here also cancels the pending 3-second postTask through send.
                        send(this.cachedWindow, true);
                        this.cachedWindow = null;
                    }
                }
            }
        }

        /**
         * Runs twice, first over video samples and then over audio, and returns after the audio
         * pass. For each sample the first array gives each entry's pts, the second its time and
         * the third its size. Rates are samples*1000/span: 25 entries from time 1000 to 2000 give
         * 25.00.
         */
        private void computeStats(BlockStats stats, BlockStats lastStats) {
            boolean video = true;
            while (true) {
                List<StreamStats> infoList;
                if (video) {
                    infoList = this.videoStats;
                } else {
                    infoList = this.audioStats;
                }
                int size = infoList.size();
                int delaySamples = 0;
                int sample = 0;
                long beginTime = 0;
                long endTime = 0;
                int dropSamples = 0;
                long dropBegin = 0;
                long dropEnd = 0;
                long delayBegin = 0;
                long delayEnd = 0;
                long totalSize = 0;
                for (int i = 0; i < size; i++) {
                    StreamStats info = infoList.get(i);
                    long[] decTs = info.pullTimes;
                    long[] playTs = info.decodeTimes;
                    long[] frameSize = info.renderTimes;
                    int innerSize = Math.min(frameSize.length, Math.min(decTs.length, playTs.length));
                    for (int j = 0; j < innerSize; j++) {
                        long ts = decTs[j];
                        long time = playTs[j];
                        // The break further down assumes each array is ascending by pts, so later
                        // entries are never examined.
                        if (ts > stats.startPts && ts <= stats.endPts) {
                            sample++;
                            totalSize += frameSize[j];
                            // A time of 0 counts as "unset", and the latest time at or before
                            // startPts becomes the span's start, so the first in-window entry
                            // opens a full interval.
                            if (0L == beginTime) {
                                beginTime = time;
                            }
                            if (video) {
                                // Takes the start stamp of the last video sample with an in-window
                                // entry; if none matches, the previous stat's stamp is carried
                                // over below.
                                stats.statStartTime = info.startTimeMs;
                            }
                            endTime = time;
                        } else {
                            if (ts > stats.endPts) {
                                break;
                            }
                            if (ts <= stats.startPts) {
                                beginTime = time;
                            }
                        }
                    }
                    long[] lagTs = info.dropTimes;
                    long[] lagTime = info.freezeTimes;
                    innerSize = Math.min(lagTs.length, lagTime.length);
                    for (int j2 = 0; j2 < innerSize; j2++) {
                        long ts = lagTs[j2];
                        long time = lagTime[j2];
                        if (ts > stats.startPts && ts <= stats.endPts) {
                            dropSamples++;
                            if (0L == dropBegin) {
                                dropBegin = time;
                            }
                            dropEnd = time;
                        } else {
                            if (ts > stats.endPts) {
                                break;
                            }
                            if (ts <= stats.startPts) {
                                dropBegin = time;
                            }
                        }
                    }
                    long[] freezeTs = info.delayTimes;
                    long[] freezeTime = info.jitterTimes;
                    innerSize = Math.min(freezeTs.length, freezeTime.length);
                    for (int k = 0; k < innerSize; k++) {
                        long ts = freezeTs[k];
                        long time = freezeTime[k];
                        if (ts > stats.startPts && ts <= stats.endPts) {
                            delaySamples++;
                            if (0L == delayBegin) {
                                delayBegin = time;
                            }
                            delayEnd = time;
                        } else {
                            if (ts > stats.endPts) {
                                break;
                            }
                            if (ts <= stats.startPts) {
                                delayBegin = time;
                            }
                        }
                    }
                }
                if (stats.statStartTime == -1L && lastStats != null) {
                    stats.statStartTime = lastStats.statStartTime;
                }
                float fps = 0.0f;
                float freezePerSec = 0.0f;
                float lagPerSec = 0.0f;
                float mbps = 0.0f;
                if (endTime > beginTime && sample != 0) {
                    fps = (((float) sample) * 1000.0f) / ((float) (endTime - beginTime));
                }
                if (dropEnd > dropBegin && dropSamples != 0) {
                    freezePerSec = (((float) dropSamples) * 1000.0f) / ((float) (dropEnd - dropBegin));
                }
                if (delayEnd > delayBegin) {
                    lagPerSec = delaySamples == 0 ? 0.0f : (((float) delaySamples) * 1000.0f) / ((float) (delayEnd - delayBegin));
                }
                // totalSize*8*1000/span: 250000 over 1000 ms gives 2000000. A zero span gives
                // infinity, which becomes -1 below.
                if (totalSize != 0L) {
                    mbps = totalSize * 8.0f * 1000.0f / (endTime - beginTime);
                }
                if (video) {
                    // Rounds to two decimals by formatting and parsing back; Locale.CHINA formats
                    // with a '.' decimal point, so Float.valueOf can parse it.
                    stats.videoMetric3 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(fps) ? -1.0f : fps)})).floatValue();
                    stats.videoMetric4 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(freezePerSec) ? -1.0f : freezePerSec)})).floatValue();
                    stats.videoMetric5 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(lagPerSec) ? -1.0f : lagPerSec)})).floatValue();
                    stats.videoRange1 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(mbps) ? -1.0f : mbps)})).floatValue();
                    video = false;
                } else {
                    stats.audioMetric3 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(fps) ? -1.0f : fps)})).floatValue();
                    stats.audioMetric4 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(freezePerSec) ? -1.0f : freezePerSec)})).floatValue();
                    stats.audioMetric5 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(lagPerSec) ? -1.0f : lagPerSec)})).floatValue();
                    stats.audioRange1 = Float.valueOf(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(Float.isInfinite(mbps) ? -1.0f : mbps)})).floatValue();
                    return;
                }
            }
        }

        /**
         * Builds the eight-entry device list scoreBlock reads: two "-1" placeholders, two native
         * handle values (or "0"), the tx and rx rates, then the DNS rate and score. Any exception
         * leaves deviceInfo null, so toJson omits "device" and an index-3 drop scores 9.
         */
        private void fillInfo(BlockStats stats, BlockStats lastStats) {
            if (stats != null) {
                try {
                    List<String> devInfo = new LinkedList<>();
                    devInfo.add("-1");
                    long[] netInfo = StreamStatsReporter.this.statsConfig.getNativeHandles();
                    devInfo.add("-1");
                    if (netInfo == null || netInfo.length <= 1) {
                        devInfo.add("0");
                        devInfo.add("0");
                    } else {
                        devInfo.add(String.valueOf(netInfo[0]));
                        devInfo.add(String.valueOf(netInfo[1]));
                    }
                    if (StreamStatsReporter.this.lastTxBytes == null) {
                        StreamStatsReporter.this.lastTxBytes = new Pair<>(Long.valueOf(SystemClock.elapsedRealtime()), Long.valueOf(TrafficStats.getTotalTxBytes()));
                        devInfo.add("-1");
                    } else {
                        long time = SystemClock.elapsedRealtime();
                        long bytes = TrafficStats.getTotalTxBytes();
                        // Bytes per ms times 1000 divided by 1024: 2048000 bytes over 1000 ms
                        // gives 2000. Two readings in the same ms give "-1" rather than dividing
                        // by zero.
                        devInfo.add(time == StreamStatsReporter.this.lastTxBytes.first.longValue() ? "-1" : String.valueOf(((bytes - StreamStatsReporter.this.lastTxBytes.second.longValue()) * 1000) / (time - StreamStatsReporter.this.lastTxBytes.first.longValue()) / 1024));
                        StreamStatsReporter.this.lastTxBytes = new Pair<>(Long.valueOf(time), Long.valueOf(bytes));
                    }
                    if (StreamStatsReporter.this.lastRxBytes == null) {
                        StreamStatsReporter.this.lastRxBytes = new Pair<>(Long.valueOf(SystemClock.elapsedRealtime()), Long.valueOf(TrafficStats.getTotalRxBytes()));
                        devInfo.add("-1");
                    } else {
                        long time = SystemClock.elapsedRealtime();
                        long bytes = TrafficStats.getTotalRxBytes();
                        devInfo.add(time == StreamStatsReporter.this.lastRxBytes.first.longValue() ? "-1" : String.valueOf(((bytes - StreamStatsReporter.this.lastRxBytes.second.longValue()) * 1000) / (time - StreamStatsReporter.this.lastRxBytes.first.longValue()) / 1024));
                        StreamStatsReporter.this.lastRxBytes = new Pair<>(Long.valueOf(time), Long.valueOf(bytes));
                    }
                    if (!TextUtils.isEmpty(StreamStatsReporter.this.videoDataURL)) {
                        String host = Uri.parse(StreamStatsReporter.this.videoDataURL).getHost();
                        // The window runs from the previous stat's start to this one's, or covers
                        // the last 1000 ms when there is no earlier start: starts 4000 and 5000
                        // give [4000, 5000].
                        long start = (lastStats == null || lastStats.statStartTime >= stats.statStartTime) ? stats.statStartTime - 1000 : lastStats.statStartTime;
                        long end = stats.statStartTime;
                        devInfo.add(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(StreamStatsReporter.this.dnsCache.getRate(host, start, end))}));
                        devInfo.add(String.format(Locale.CHINA, "%.2f", new Object[]{Float.valueOf(StreamStatsReporter.this.dnsCache.getScore(host, start, end))}));
                    } else {
                        devInfo.add("-1");
                        devInfo.add("-1");
                    }
                    stats.deviceInfo = devInfo;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The scheduler is created last because its constructor posts onto handler and reads
     * statsConfig, both assigned above.
     */
    public StreamStatsReporter(long streamId, ServiceProvider toolkit, StreamDataSource.SourceObserver collector, StreamPlayer.StreamInfo2 info, StreamDataSource.StatsProvider cache) {
        this.blockTypeAudio = 0;
        this.blockTypeVideo = 1;
        this.blockTypeMixed = 2;
        this.blocks = new LinkedList<>();
        this.first = true;
        this.streamTag = "-3";
        this.priority = -1;
        this.firstStart = true;
        this.streamId = streamId;
        this.statsConfig = toolkit.getNetworkModule();
        this.reportSink = collector;
        this.streamInfo = info;
        this.dnsCache = cache;
        this.handler = toolkit.getHandler();
        this.connectTimeout = this.statsConfig.getDefaultCount();
        this.blockReportInterval = this.statsConfig.getExtendsCount();
        this.blockingEnabled = this.statsConfig.isFinallyEnabled();
        this.minBlockSize = this.statsConfig.getQueueSize();
        this.blockScheduler = new BlockScheduler();
    }

    /**
     * Recreates the scheduler after a stop, sends onStart, and arms the watchdog, which sends the
     * live record after connectTimeout ms unless reportStuck or stop removes it. The traffic
     * baselines restart here.
     */
    public void startMonitoring() {
        if (this.blockScheduler == null) {
            this.blockScheduler = new BlockScheduler();
        }
        this.startTs = SystemClock.elapsedRealtime();
        this.isMonitoring = true;
        this.isInitialized = this.statsConfig.isDataReady();
        startReport();
        long delayTime = (long) this.connectTimeout;
        if (this.watchDogTask == null) {
            this.watchDogTask = new Runnable() {
                @Override
                public void run() {
                    StreamStatsReporter.this.liveReport();
                }
            };
        }
        this.handler.postDelayed(this.watchDogTask, delayTime);
        this.lastRxBytes = new Pair<>(Long.valueOf(SystemClock.elapsedRealtime()), Long.valueOf(TrafficStats.getTotalRxBytes()));
        this.lastTxBytes = new Pair<>(Long.valueOf(SystemClock.elapsedRealtime()), Long.valueOf(TrafficStats.getTotalTxBytes()));
    }

    /**
     * Each call pushes the single 30-second timer back. Action 3 means no network change, 4 a
     * change while disconnected, 5 a change while connected.
     */
    public void scheduleStuckCheck() {
        if (this.reportTask == null) {
            this.reportTask = new Runnable() {
                @Override
                public void run() {
                    if (!StreamStatsReporter.this.netChanged) {
                        StreamStatsReporter.this.reportStat(false, 3);
                    } else if (!StreamStatsReporter.this.netWorkOk) {
                        StreamStatsReporter.this.reportStat(false, 4);
                    } else {
                        StreamStatsReporter.this.reportStat(false, 5);
                    }
                }
            };
        }
        this.handler.removeCallbacks(this.reportTask);
        this.handler.postDelayed(this.reportTask, 30000L);
    }

    /**
     * Only the first call per session sends; statReported is set in either case. onPlayStart sends
     * action 1 with success true.
     */
    public void reportStat(boolean success, int action) {
        if (!this.statReported) {
            long ts = SystemClock.elapsedRealtime() - this.startTs;
            ReservedWords updateData = new ReservedWords();
            updateData.doFlag = success;
            updateData.intWord = this.streamId + "";
            updateData.floatWord = ts + "";
            updateData.byteWord = this.streamInfo.getUrl(this.streamId) + "";
            updateData.forWord = this.streamInfo.getHeight(this.streamId) + "";
            updateData.tryWord = action + "";
            updateData.caseWord = this.serverAddr;
            updateData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
            updateData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
            updateData.catchWord = this.streamInfo.getState(this.streamId) + "";
            updateData.elseWord = this.streamInfo.getFps(this.streamId) + "";
            this.reportSink.onByte(updateData);
        }
        this.statReported = true;
    }

    /**
     * Opening record: action "0" with elapsed time "0", sent before the watchdog is armed.
     */
    private void startReport() {
        ReservedWords reportData = new ReservedWords();
        reportData.doFlag = false;
        reportData.intWord = this.streamId + "";
        reportData.floatWord = "0";
        reportData.forWord = this.streamInfo.getHeight(this.streamId) + "";
        reportData.tryWord = "0";
        reportData.caseWord = this.serverAddr;
        reportData.byteWord = this.streamInfo.getUrl(this.streamId);
        reportData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
        reportData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
        reportData.elseWord = this.streamInfo.getFps(this.streamId) + "";
        reportData.catchWord = this.streamInfo.getState(this.streamId) + "";
        this.reportSink.onStart(reportData);
    }

    /**
     * Watchdog body, action "1". Clearing first means stop neither flushes the pending summary
     * (unless isPackageEnabled) nor sends timeoutReport.
     */
    private void liveReport() {
        this.first = false;
        this.watchDogFired = true;
        long ts = SystemClock.elapsedRealtime() - this.startTs;
        ReservedWords reportData = new ReservedWords();
        reportData.doFlag = this.hasStall;
        reportData.intWord = this.streamId + "";
        reportData.floatWord = ts + "";
        reportData.tryWord = "1";
        reportData.forWord = this.streamInfo.getHeight(this.streamId) + "";
        reportData.caseWord = this.serverAddr;
        reportData.byteWord = this.streamInfo.getUrl(this.streamId);
        reportData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
        reportData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
        reportData.catchWord = this.streamInfo.getState(this.streamId) + "";
        reportData.elseWord = this.streamInfo.getFps(this.streamId) + "";
        reportData.shortWord = this.streamTag;
        this.reportSink.onChar(reportData);
    }

    /**
     * Closing record, action "5"; its flag tells whether the stream ever became live.
     */
    private void closeReport() {
        long ts = SystemClock.elapsedRealtime() - this.startTs;
        ReservedWords reportData = new ReservedWords();
        reportData.doFlag = this.isLiveStream;
        reportData.intWord = this.streamId + "";
        reportData.floatWord = ts + "";
        reportData.tryWord = "5";
        reportData.forWord = this.streamInfo.getHeight(this.streamId) + "";
        reportData.caseWord = this.serverAddr;
        reportData.byteWord = this.streamInfo.getUrl(this.streamId);
        reportData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
        reportData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
        reportData.catchWord = this.streamInfo.getState(this.streamId) + "";
        reportData.elseWord = this.streamInfo.getFps(this.streamId) + "";
        this.reportSink.onNew(reportData);
    }

    /**
     * Ignored while not monitoring. A null tag becomes "0", and a stall only ever sets
     * isLiveStream, never clears it.
     */
    public void setStreamTag(boolean stall, String tag) {
        if (this.isMonitoring) {
            this.hasStall = stall;
            this.streamTag = tag == null ? "0" : tag;
            if (stall) {
                this.isLiveStream = true;
            }
        }
    }

    public boolean isStalling() {
        return this.hasStall;
    }

    /** Whether a stall tag has marked this stream live (setStreamTag). */
    public boolean isLive() {
        return this.isLiveStream;
    }

    public void setNetworkConnected(boolean connected) {
        this.netWorkOk = connected;
    }

    public void setServerIp(Object serverIp) {
        try {
            this.serverAddr = (String) serverIp;
        } catch (ClassCastException ctex) {
            this.serverAddr = "127.0.0.1";
        }
    }

    /**
     * Each call marks the stream stalled and live and resets the tag to "0". Only the first call
     * per instance records playStartTime and sends the error record (action 4) and the stat record
     * (action 1).
     */
    public void onPlayStart() {
        setStreamTag(true, null);
        if (this.firstStart) {
            this.firstStart = false;
            this.playStartTime = System.currentTimeMillis();
            reportError();
            reportStat(true, 1);
        }
    }

    /**
     * Order matters: the closing record goes first, then release flushes the scheduler before it
     * is dropped, then the outer queue is flushed. Flags not reset here, such as blockReported,
     * first and isLiveStream, carry into the next startMonitoring.
     */
    public void stop() {
        if (this.isMonitoring) {
            closeReport();
            this.blockScheduler.release();
            this.blockScheduler = null;
            BlockSummary summary = null;
            if (this.statsConfig.isPackageEnabled() || this.first) {
                summary = fetchBlock(true);
            }
            // Uses the same gate as onVideoBlock: with data ready at start the stream must have
            // turned live, otherwise the watchdog must have fired.
            if (!(summary != null && (this.isInitialized ? this.isLiveStream : this.watchDogFired))) {
                summary = null;
            }
            if (summary != null) {
                if (!this.blockReported) {
                    this.blockReported = true;
                    reportBlock(summary, true);
                } else if (this.statsConfig.isPrivateEnabled()) {
                    reportBlock(summary, false);
                }
            }
            if (this.first) {
                timeoutReport();
            }
            releaseHost();
            if (this.watchDogTask != null) {
                this.handler.removeCallbacks(this.watchDogTask);
            }
            if (this.reportTask != null) {
                this.handler.removeCallbacks(this.reportTask);
            }
            this.isMonitoring = false;
            this.netChanged = false;
            this.statReported = false;
            this.netWorkOk = false;
            this.serverAddr = null;
        }
    }

    /**
     * Sent only when stop comes before connectTimeout has elapsed, as action "2".
     */
    private void timeoutReport() {
        long ts = SystemClock.elapsedRealtime() - this.startTs;
        if (ts < ((long) this.connectTimeout)) {
            ReservedWords reportData = new ReservedWords();
            reportData.doFlag = this.hasStall;
            reportData.intWord = this.streamId + "";
            reportData.floatWord = ts + "";
            reportData.tryWord = "2";
            reportData.forWord = this.streamInfo.getHeight(this.streamId) + "";
            reportData.caseWord = this.serverAddr;
            reportData.byteWord = this.streamInfo.getUrl(this.streamId) + "";
            reportData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
            reportData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
            reportData.catchWord = this.streamInfo.getState(this.streamId) + "";
            reportData.elseWord = this.streamInfo.getFps(this.streamId) + "";
            reportData.shortWord = this.streamTag;
            this.reportSink.onInt(reportData);
        }
    }

    /**
     * Sent once, only within connectTimeout of the start and while monitoring, as action "3". It
     * cancels the watchdog, so no live record follows.
     */
    public void reportStuck(String tag) {
        if (this.isMonitoring) {
            long ts = SystemClock.elapsedRealtime() - this.startTs;
            if (ts < ((long) this.connectTimeout)) {
                if (!this.stuckReported) {
                    this.first = false;
                    this.stuckReported = true;
                    this.handler.removeCallbacks(this.watchDogTask);
                    ReservedWords reportData = new ReservedWords();
                    reportData.doFlag = false;
                    reportData.intWord = this.streamId + "";
                    reportData.floatWord = ts + "";
                    reportData.tryWord = "3";
                    reportData.forWord = this.streamInfo.getHeight(this.streamId) + "";
                    reportData.caseWord = this.serverAddr;
                    reportData.byteWord = this.streamInfo.getUrl(this.streamId) + "";
                    reportData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
                    reportData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
                    reportData.catchWord = this.streamInfo.getState(this.streamId) + "";
                    reportData.elseWord = this.streamInfo.getFps(this.streamId) + "";
                    reportData.shortWord = tag;
                    this.reportSink.onIf(reportData);
                }
            }
        }
    }

    /**
     * Action "4" with doFlag true, also carrying the stream name in throwWord.
     */
    private void reportError() {
        long ts = SystemClock.elapsedRealtime() - this.startTs;
        ReservedWords reportData = new ReservedWords();
        reportData.doFlag = true;
        reportData.intWord = this.streamId + "";
        reportData.floatWord = ts + "";
        reportData.tryWord = "4";
        reportData.forWord = this.streamInfo.getHeight(this.streamId) + "";
        reportData.caseWord = this.serverAddr;
        reportData.byteWord = this.streamInfo.getUrl(this.streamId) + "";
        reportData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
        reportData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
        reportData.catchWord = this.streamInfo.getState(this.streamId) + "";
        reportData.elseWord = this.streamInfo.getFps(this.streamId) + "";
        reportData.throwWord = this.streamInfo.getName(this.streamId);
        this.reportSink.onFor(reportData);
    }

    /**
     * The scheduler gets every block while monitoring. The outer summary path runs until the first
     * report, and after that only while isPrivateEnabled. Exceptions from building a summary are
     * printed and swallowed.
     */
    public void onVideoBlock(VideoBlockMsg stats) {
        if (stats != null) {
            if (this.isMonitoring) {
                this.videoDataURL = stats.streamAddr;
                // Runs before buildSummary, so the message's null pts is already replaced with
                // "0,0" there.
                this.blockScheduler.addBlockRecord(stats);
                if (!this.blockReported || this.statsConfig.isPrivateEnabled()) {
                    try {
                        BlockSummary summary = buildSummary(stats);
                        if (summary != null && (this.isInitialized ? this.isLiveStream : this.watchDogFired)) {
                            if (!this.blockReported) {
                                this.blockReported = true;
                                reportBlock(summary, true);
                            } else if (this.blockReported && this.statsConfig.isPrivateEnabled()) {
                                reportBlock(summary, false);
                            }
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Frame statistics are only gathered when blockingEnabled, since only then does the scheduler
     * wait for them.
     */
    public void onMediaPack(MediaPack pack) {
        if (this.blockingEnabled && this.blockScheduler != null) {
            this.blockScheduler.onMediaPack(pack);
        }
    }

    /**
     * Unlike BlockRecord this scales with integer division first: 550 ms with getBreakCount 100
     * and getFinalCount 2 gives 5*2 = 10. Time here is elapsedRealtime, not wall clock.
     */
    private BlockSummary buildSummary(VideoBlockMsg msg) {
        if (msg == null) {
            return null;
        }
        long ts = SystemClock.elapsedRealtime();
        msg.pts = msg.pts != null ? msg.pts : "0,0";
        String[] ptsa = msg.pts.split(",");
        long pts = 0;
        if (ptsa.length > 1) {
            pts = Long.parseLong(ptsa[1]);
        }
        SampleEntry entry;
        if (msg.isVideoBlock) {
            entry = new SampleEntry(ts, pts, this.statsConfig.getFinalCount() * (msg.duration / this.statsConfig.getBreakCount()), msg.isVideoBlock, msg.duration);
        } else {
            entry = new SampleEntry(ts, pts, this.statsConfig.getSwitchCount() * (msg.duration / this.statsConfig.getVoidCount()), msg.isVideoBlock, msg.duration);
        }
        // Blocks reaching blockReportInterval are discarded outright, neither queued nor reported.
        if (this.blockReportInterval > 0 && entry.duration >= this.blockReportInterval) {
            return null;
        }
        // Short blocks are queued and grouped. When a group is reported, the queue restarts with
        // only the newest entry, which fetchBlock(false) left out of the sum.
        if (entry.duration < this.statsConfig.getThrowsCount() * 1000) {
            this.blocks.offer(entry);
            BlockSummary ret = fetchBlock(false);
            if (ret == null) {
                return ret;
            }
            this.blocks.clear();
            this.blocks.offer(entry);
            return ret;
        }
        // A block at least one interval long is reported alone with count 1 and never queued.
        return new BlockSummary(1, entry.isVideo ? 1 : 0, entry.duration, entry.byteCount, entry.pts);
    }

    /**
     * With cleanUp it sums the whole queue and leaves it untouched. Otherwise it closes a group
     * once the span from the first entry's start to the newest arrival passes the interval,
     * summing all entries except the newest.
     */
    private BlockSummary fetchBlock(boolean cleanUp) {
        int type = 0;
        if (!this.blocks.isEmpty()) {
            if (cleanUp) {
                int bytesCount = 0;
                int timeCount = 0;
                int blocks = 0;
                boolean isVideo = false;
                boolean isAudio = false;
                long pts = 0;
                for (int i = 0; i < this.blocks.size(); i++) {
                    SampleEntry entry = this.blocks.get(i);
                    bytesCount += entry.byteCount;
                    timeCount += entry.duration;
                    blocks++;
                    if (entry.isVideo) {
                        isVideo = true;
                    } else {
                        isAudio = true;
                    }
                    pts = entry.pts;
                }
                // Type 2 when both kinds are present, 1 for video only, and 0 (the initial value)
                // for audio only.
                if (isAudio && isVideo) {
                    type = 2;
                } else if (!isAudio) {
                    type = 1;
                }
                if (bytesCount >= this.minBlockSize) {
                    return new BlockSummary(blocks, type, timeCount, bytesCount, pts);
                }
            } else {
                SampleEntry peek = this.blocks.peek();
                // Example with interval 5000: entries arriving at 1000 (500 ms long), 3000 and
                // 6000 span 6000 - 500 = 5500 > 5000, so the first two are summed.
                if (this.blocks.getLast().timeMs - (peek.timeMs - ((long) peek.duration)) > ((long) (this.statsConfig.getThrowsCount() * 1000))) {
                    int bytesCount = 0;
                    int timeCount = 0;
                    int blocks = 0;
                    boolean isVideo = false;
                    boolean isAudio = false;
                    long pts2 = 0;
                    for (int i2 = 0; i2 < this.blocks.size() - 1; i2++) {
                        SampleEntry entry2 = this.blocks.get(i2);
                        bytesCount += entry2.byteCount;
                        timeCount += entry2.duration;
                        blocks++;
                        if (entry2.isVideo) {
                            isVideo = true;
                        } else {
                            isAudio = true;
                        }
                        pts2 = entry2.pts;
                    }
                    if (isAudio && isVideo) {
                        type = 2;
                    } else if (!isAudio) {
                        type = 1;
                    }
                    if (bytesCount >= this.minBlockSize) {
                        return new BlockSummary(blocks, type, timeCount, bytesCount, pts2);
                    }
                    // A light group drops its oldest entry and retries. A single remaining entry
                    // spans only its own duration, which is below the interval, so the recursion
                    // ends with null.
                    this.blocks.poll();
                    return fetchBlock(false);
                }
            }
        }
        return null;
    }

    /**
     * fd is true only for the first summary of a reporter; later ones, allowed by
     * isPrivateEnabled, send false.
     */
    private void reportBlock(BlockSummary summary, boolean fd) {
        if (summary != null) {
            ReservedWords reportData = new ReservedWords();
            reportData.doFlag = fd;
            reportData.intWord = this.streamId + "";
            reportData.floatWord = summary.totalDuration + "";
            reportData.classWord = summary.count + "";
            reportData.finalWord = summary.bytes + "";
            reportData.forWord = this.streamInfo.getHeight(this.streamId) + "";
            reportData.caseWord = this.serverAddr;
            reportData.tryWord = summary.type + "";
            reportData.byteWord = this.streamInfo.getUrl(this.streamId) + "";
            reportData.gotoWord = this.streamInfo.getBitrate(this.streamId) + "";
            reportData.breakWord = this.streamInfo.getCodec(this.streamId) + "";
            reportData.catchWord = this.streamInfo.getState(this.streamId) + "";
            reportData.elseWord = this.streamInfo.getFps(this.streamId) + "";
            this.reportSink.onTry(reportData);
        }
    }

    /**
     * An empty URL is ignored. Otherwise the URL also becomes videoDataURL for the DNS queries in
     * fillInfo.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host = Uri.parse(url).getHost();
            // When the host differs from the held one, the held host is released before the new
            // one is acquired. The same host stays held once.
            if (!(TextUtils.equals(this.currentHost, host) || this.currentHost == null)) {
                StreamDataSource.StatsProvider dnsStatsProvider = this.dnsCache;
                String str = this.currentHost;
                this.currentHost = null;
                dnsStatsProvider.clearStat(str);
            }
            if (this.currentHost == null) {
                this.currentHost = host;
                this.dnsCache.recordStat(host);
            }
            this.videoDataURL = url;
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    private void releaseHost() {
        if (this.currentHost != null) {
            this.dnsCache.clearStat(this.currentHost);
        }
    }

    /**
     * An empty server is ignored. Otherwise the flags make the next stuck check report 4 until
     * setNetworkConnected(true), and the server address stays null until setServerIp runs.
     */
    public void onNetworkChanged(String server) {
        if (!TextUtils.isEmpty(server)) {
            this.netChanged = true;
            this.netWorkOk = false;
            this.serverAddr = null;
        }
    }
}
