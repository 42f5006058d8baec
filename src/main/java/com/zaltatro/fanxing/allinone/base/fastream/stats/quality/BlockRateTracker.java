/*
 * Tracks playback stalls for one stream index and reports them through the sink in two separate
 * 60-second loops on the platform handler. The outer loop counts buffering episodes from
 * onPlayerStatus (code 0 opens a stall, 1 closes it). On each tick it settles any open stall,
 * sends the totals via sink.onBegin and resets them. The inner ReportScheduler takes single stall
 * durations from onBlockReported, filters them by configured minimums and merges them within a
 * time window into weighted snapshots; its own tick sends the totals via sink.onInt and the
 * listener. onPlayerError and onPlayerCompletion let both loops send one more report and then
 * stop. sendStateChange and flushPending send state entries, holding one back while the probe's
 * two session values differ.
 */
package com.zaltatro.fanxing.allinone.base.fastream.stats.quality;

import android.os.Handler;
import android.os.SystemClock;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡顿统计与上报。
 *
 * <p>
 * 每分钟汇总一次缓冲次数与时长；单次卡顿按窗口合并后计入卡顿率并定时上报。
 * </p>
 */
public class BlockRateTracker {
    /**
     * Passed to every per-stream probe query, so each reported figure belongs to this stream.
     */
    private int streamIndex; // 流索引
    /**
     * Taken from platform.getNetworkModule() in the constructor; supplies the window, weight and
     * threshold settings and parses the status fields.
     */
    private StreamDataSource settings;
    private ServiceProvider platform;
    private StreamDataSource.Observer2 sink;
    private StreamPlayer.StreamStats probe;

    /**
     * Stalls begun in the current minute; a tick that finds playback still buffering sets it to 1,
     * so the open stall also counts in the next minute.
     */
    private int blockCount; // 阻塞次数
    /**
     * Counts stall pieces over 200 ms; a stall spanning a tick is measured in two pieces, and each
     * piece can count.
     */
    private int longBlockCount; // 长阻塞次数
    /**
     * Milliseconds of stall in the current minute, including the settled part of a stall still
     * open at the tick.
     */
    private long totalBlockTime; // 总阻塞时间
    private int blockEvents; // 阻塞次数
    private int segment = -1;

    private String playUrl; // 拉流地址
    private int lastSegment = -1;
    /**
     * Elapsed-realtime start of the open stall; a tick moves it to the tick time so the next
     * minute measures only the remainder.
     */
    private long lastBlockStart;
    private boolean buffering;
    private boolean running;
    private boolean completed;

    /**
     * Starts at 1 and is copied as text into the outer and scheduler reports.
     */
    private int quality;

    private Handler handler;
    private Runnable reportTask;

    private ReportScheduler scheduler;
    /**
     * At most one held state entry; a newer sendStateChange replaces it, flushPending sends or
     * drops it, onLeaveRoom drops it.
     */
    private ReservedWords pendingEntity; // 待上报的状态变化

    /**
     * 60000 ms, shared by both report loops.
     */
    private final int reportIntervalMs = 1000 * 60;
    /**
     * Besides marking long stalls, also serves as the divisor for the total-stall field in
     * onPlayerStatus.
     */
    private final int longBlockThresholdMs = 200;
    /**
     * The tracker does not keep the listener alive; once it is collected, scheduler reports skip
     * the callback.
     */
    private WeakReference<BlockRateListener> listener2;

    /**
     * platform must be non-null, since the settings are read from it here; the scheduler is
     * created once and reused across restarts.
     */
    public BlockRateTracker(int streamIndex, ServiceProvider platform, BlockRateListener listener, StreamDataSource.Observer2 sink, StreamPlayer.StreamStats probe) {
        this.streamIndex = streamIndex;
        this.platform = platform;
        this.settings = platform.getNetworkModule();
        this.sink = sink;
        this.probe = probe;
        this.quality = 1;
        this.scheduler = new ReportScheduler();
        this.listener2 = new WeakReference<>(listener);
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * The scheduler starts first, so both loops post their first tick about 60 s after this call.
     */
    public void start() {
        if (scheduler != null) {
            scheduler.start();
        }

        // The runnable and handler are created once. A restart removes any queued tick so it is
        // not posted twice.
        if (reportTask == null) {
            reportTask = new Runnable() {
                @Override
                public void run() {
                    // Returning without reposting ends the loop until start is called again.
                    if (!running) return;
                    // After completion this tick still reports, but it is the last one.
                    if (completed) {
                        running = false;
                    }

                    // 仍在缓冲时, 先结算当前这段阻塞
                    if (buffering) {
                        long currTime = SystemClock.elapsedRealtime();
                        long blockTime = currTime - lastBlockStart;
                        totalBlockTime += blockTime;
                        if (blockTime > longBlockThresholdMs) {
                            longBlockCount++;
                        }
                        lastBlockStart = currTime;
                    }

                    ReservedWords entry = new ReservedWords();
                    // True when no stall began during this minute.
                    entry.doFlag = blockCount <= 0;
                    entry.forWord = probe.getLatency(streamIndex) + "";
                    entry.intWord = probe.getElapsedTime() + "";
                    entry.classWord = blockCount + "";
                    entry.constWord = longBlockCount + "";
                    entry.finalWord = totalBlockTime + "";
                    entry.caseWord = playUrl;
                    entry.tryWord = probe.getLabel(streamIndex);
                    entry.gotoWord = probe.getBufferCount(streamIndex) + "";
                    entry.breakWord = probe.getDroppedFrames(streamIndex) + "";
                    entry.catchWord = probe.getRetryCount(streamIndex) + "";
                    entry.elseWord = probe.getErrorCount(streamIndex) + "";
                    entry.byteWord = quality + "";
                    sink.onBegin(entry);

                    // 重置统计
                    if (buffering) {
                        blockCount = 1; // 播放未恢复
                    } else {
                        blockCount = 0;
                    }
                    blockEvents = 0;
                    longBlockCount = 0;
                    totalBlockTime = 0;

                    // Reposts itself, so the loop runs every 60 s until running is false or stop
                    // removes it.
                    handler.postDelayed(this, reportIntervalMs);
                }
            };
            // The handler is fetched once, together with the runnable, and reused by later
            // restarts.
            handler = platform.getHandler();
        } else {
            handler.removeCallbacks(reportTask);
        }

        // 定时上报
        handler.postDelayed(reportTask, reportIntervalMs);
        // Clearing buffering means a stall open before the restart is never settled.
        running = true;
        completed = false;
        buffering = false;
    }

    /**
     * Counters keep their values; they are sent and reset by the first tick after the next start.
     */
    public void stop() {
        if (reportTask != null) {
            handler.removeCallbacks(reportTask);
        }
        running = false;
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    /**
     * Empties the scheduler's queue and interval stats without stopping its loop.
     */
    public void clearPending() {
        if (scheduler != null) {
            scheduler.clear();
        }
    }

    /**
     * 状态编码 0 阻塞开始; 1 阻塞结束
     */
    public void onPlayerStatus(int what, int what2, Object obj) {
        if (0 == what) {
            buffering = true;
            blockEvents++;
            blockCount++;
            lastBlockStart = SystemClock.elapsedRealtime();
        } else if (1 == what) {
            if (buffering) {
                buffering = false;
                // 计算阻塞时长
                long currTime = SystemClock.elapsedRealtime();
                long blockTime = currTime - lastBlockStart;
                if (blockTime > longBlockThresholdMs) {
                    longBlockCount++;
                }
                totalBlockTime += blockTime;
            }
        }

        // 以分号分隔的统计信息
        if (obj != null && obj instanceof String) {
            String report = (String) obj;
            String[] flows = report.split(";");
            // Only a string made solely of separators, such as ";;", splits to no elements.
            if (flows.length == 0) return;

            if (flows.length > 0) {
                settings.lookupIf(flows[0], -1);
            }

            int sw = 0;
            if (flows.length > 1) {
                sw = settings.lookupFor(flows[1]);
            }

            int totalBlock = 0;
            if (flows.length > 2) {
                totalBlock = settings.lookupFor(flows[2]);
            }

            int trySwitchBlock = 0;
            if (flows.length > 3) {
                trySwitchBlock = settings.lookupFor(flows[3]);
            }

            int trySwitchMs = 0;
            if (flows.length > 4) {
                trySwitchMs = settings.lookupFor(flows[4]);
            }

            int timeout = 0;
            if (flows.length > 5) {
                timeout = settings.lookupFor(flows[5]);
            }

            if (flows.length > 6) {
                settings.lookupFor(flows[6]);
            }

            if (flows.length > 7) {
                settings.lookupFor(flows[7]);
            }

            if (flows.length > 8) {
                settings.lookupFor(flows[8]);
            }

            int useBlock = 0;
            if (flows.length > 9) {
                useBlock = settings.lookupFor(flows[9]);
            }

            long useBlockMs = 0;
            if (flows.length > 10) {
                useBlockMs = settings.lookupLong(flows[10]);
            }

            // 拼接结果未使用
            new StringBuilder().append(trySwitchBlock).append('#').append(trySwitchMs).append('#').append(timeout)
                    .append('#').append(useBlock).append('#').append(useBlockMs);

            // Integer division: a total of 1000 gives 5, so the sink is disabled when
            // getConstCount() is 4 or less.
            if ((sw > 0) || !settings.isContinueEnabled()) {
                int resCount = settings.getConstCount();
                if ((totalBlock / longBlockThresholdMs) > resCount) {
                    sink.setEnabled(false);
                }
            }
        }
    }

    /**
     * Same effect as completion: the next outer tick is the last one, and the scheduler flushes
     * once more.
     */
    public void onPlayerError(int p1, int p2) {
        completed = true;
        if (scheduler != null) {
            scheduler.requestFlush();
        }
    }

    public void onPlayerCompletion() {
        if (Logger.isEnabled()) {
            Logger.debug("FAStreamVideoBlockRateTracker", "onPlayerCompletion");
        }
        completed = true;
        if (scheduler != null) {
            scheduler.requestFlush();
        }
    }

    /**
     * 阻塞个数上报
     */
    public void reportBlock(int count) {
        ReservedWords entry = new ReservedWords();

        entry.doFlag = true;
        entry.forWord = probe.getLatency(streamIndex) + "";
        entry.intWord = probe.getDuration(streamIndex) + "";

        entry.caseWord = playUrl;
        entry.byteWord = probe.getLabel(streamIndex);
        entry.tryWord = count + "";
        entry.gotoWord = probe.getBufferCount(streamIndex) + "";

        entry.breakWord = probe.getDroppedFrames(streamIndex) + "";
        entry.catchWord = probe.getRetryCount(streamIndex) + "";
        entry.elseWord = probe.getErrorCount(streamIndex) + "";
        sink.onIf(entry);
    }

    /**
     * 状态上报
     */
    public void sendStateChange(int state, long duration) {
        ReservedWords entry = new ReservedWords();
        long segId = probe.getDuration(streamIndex);

        entry.doFlag = (1 == state ? true : false);
        entry.forWord = probe.getLatency(streamIndex) + "";
        entry.intWord = segId + "";
        entry.newWord = probe.getLatency(streamIndex) + "";
        entry.caseWord = playUrl;
        entry.byteWord = probe.getLabel(streamIndex);
        entry.gotoWord = probe.getBufferCount(streamIndex) + "";
        entry.breakWord = probe.getDroppedFrames(streamIndex) + "";
        entry.catchWord = probe.getRetryCount(streamIndex) + "";
        entry.elseWord = probe.getErrorCount(streamIndex) + "";

        entry.floatWord = duration + "";

        // 与当前会话一致时直接上报, 否则先缓存
        if (probe.getTotalBytes() == segId) {
            segId = probe.getElapsedTime();
            entry.intWord = segId + "";
            sink.onFor(entry);
            pendingEntity = null;
        } else {
            pendingEntity = entry;
        }
    }

    /**
     * 退出房间
     */
    public void onLeaveRoom(long roomId) {
        // Identifies this tracker instance in the log line.
        String hash = String.valueOf(this);
        StreamLog.log(BlockRateTracker.class, "退房 enterRoomId=" + roomId + ", this=" + hash);
        pendingEntity = null; // 清空旧会话的状态
    }

    /**
     * 当前会话与该路一致时, 补报缓存的状态变化
     */
    public void flushPending(long meta) {
        long segId1 = probe.getTotalBytes();
        long segId2 = probe.getDuration(streamIndex);
        if (segId1 == segId2 && pendingEntity != null && pendingEntity.doFlag) {
            if (pendingEntity.intWord.equals(segId2 + "")) { // 同一路的
                pendingEntity.intWord = probe.getElapsedTime() + "";
                sink.onFor(pendingEntity);
            }
            pendingEntity = null;
        }
    }


    /**
     * 记录单次卡顿
     */
    public void onBlockReported(int milliseconds, boolean isCritical) {
        if (scheduler != null) {
            scheduler.recordBlock(milliseconds, isCritical);
        }
    }

    public void onPlayerStart() {
        // Until this runs the scheduler is disabled, and recordBlock's blocks are discarded in
        // enqueue.
        if (scheduler != null) scheduler.setEnabled(true);
    }

    /**
     * 卡顿合并与定时上报
     */
    private class ReportScheduler {

        private Handler handler;
        private Runnable reportTask;
        private boolean running;
        private boolean flushRequested;

        /**
         * Blocks waiting to be merged, in arrival order; each accumulated snapshot empties it.
         */
        private LinkedList<PendingBlock> pendingBlocks = new LinkedList<PendingBlock>();
        /**
         * Totals for the current 60-second interval, cleared after each report.
         */
        private HoldStats stats = new HoldStats();

        /**
         * 起报阈值
         */
        public int getHoldThreshold() {
            // The weight a merged snapshot must reach before it is counted.
            return settings.getQueueSize();
        }

        /**
         * 合并窗口(毫秒)
         */
        public int getBlockThreshold() {
            // The setting is in seconds; for example, 3 gives a 3000 ms merge window.
            return settings.getThrowsCount() * 1000;
        }

        /**
         * Stays false until onPlayerStart; stop does not reset it.
         */
        private boolean enabled;

        public boolean isEnabled() {
            return enabled ? true : false;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void start() {
            if (reportTask == null) {
                reportTask = new Runnable() {
                    @Override
                    public void run() {
                        // A stopped loop discards what it had gathered and does not repost.
                        if (!running) {
                            pendingBlocks.clear();
                            stats.reset();
                            return;
                        }

                        // A requested flush still reports this interval, then ends the loop.
                        if (flushRequested) {
                            running = false; // 本次上报后停止
                        }

                        ReservedWords entry = new ReservedWords();
                        // accumulate sets normalCount to 1, so this is true when any snapshot was
                        // counted in the interval.
                        entry.doFlag = (stats.normalCount > 0);
                        entry.forWord = probe.getLatency(streamIndex) + "";
                        entry.intWord = probe.getElapsedTime() + "";
                        entry.caseWord = quality + "";
                        entry.byteWord = playUrl;
                        entry.tryWord = stats.toJson();
                        entry.longWord = probe.getLabel(streamIndex);
                        entry.charWord = probe.getRetryCount(streamIndex) + "";
                        entry.gotoWord = probe.getBufferCount(streamIndex) + "";
                        entry.breakWord = stats.seriousCount + "";
                        entry.catchWord = stats.normalEvents + "";
                        entry.elseWord = probe.getErrorCount(streamIndex) + "";
                        sink.onInt(entry);

                        if (listener2.get() != null) {
                            // The listener receives seriousCount, normalEvents, totalEvents and
                            // seriousEvents in that order.
                            listener2.get().onBlockRateReport(streamIndex, stats.seriousCount,
                                    stats.normalEvents, stats.totalEvents, stats.seriousEvents);
                        }

                        pendingBlocks.clear();
                        stats.reset();
                        // The queue and stats are cleared before reposting, so every report covers
                        // only its own interval.
                        handler.postDelayed(this, reportIntervalMs);
                    }
                };
                handler = platform.getHandler();
            } else {
                handler.removeCallbacks(reportTask);
            }

            // 定时上报
            handler.postDelayed(reportTask, reportIntervalMs);
            running = true;
            flushRequested = false;
        }

        public void stop() {
            if (reportTask != null) {
                handler.removeCallbacks(reportTask);
            }
            running = false;
        }

        public void clear() {
            pendingBlocks.clear();
            stats.reset();
        }

        public void requestFlush() {
            flushRequested = true;
        }

        /**
         * Values stored in PendingBlock.kind; typeBoth marks a snapshot that mixes both kinds.
         */
        private final int typeNormal = 0;
        private final int typeSerious = 1;
        private final int typeBoth = 2;

        /**
         * 过滤低于最小出报阈值
         */
        public void recordBlock(int milliseconds, boolean serious) {
            if (milliseconds <= 0) {
                return; // 1.阻塞时间无效
            }
            // 2.大卡达不到阈值
            if (serious && milliseconds < settings.getBreakCount()) {
                return;
            }
            // 3.小卡达不到阈值
            if (!serious && milliseconds < settings.getVoidCount()) {
                return;
            }
            enqueue(new PendingBlock(milliseconds, serious));
        }

        public void enqueue(PendingBlock block) {
            if (isEnabled()) {
                // The new block's end time, startedAt plus its duration, serves as the current
                // time for draining older blocks before the new one is queued.
                drainQueue(block.startedAt + block.durationMs, block.durationMs, block.weightedHold, false);
                pendingBlocks.offer(block);
            }
        }

        /**
         * The finishing branch settles the whole queue in one step; the other branch drains only
         * blocks that have left the window.
         */
        public void drainQueue(long currTime, int blockDuration, float weight, boolean finishing) {
            if (isEnabled()) {
                if (finishing) {
                    // 结束时直接结算
                    Snapshot snapshot = buildSnapshot();
                    if (snapshot.weight >= getHoldThreshold()) {
                        accumulate(snapshot);
                    }
                } else {
                    // 超出合并窗口的卡顿依次弹出
                    while (canDrain(currTime, blockDuration, weight)) {
                        Snapshot snapshot = buildSnapshot();
                        if (snapshot.weight >= getHoldThreshold()) {
                            accumulate(snapshot);
                        } else {
                            pendingBlocks.poll();
                        }
                    }
                }
            }
        }

        /**
         * 累计
         */
        private void accumulate(Snapshot snapshot) {
            // overThreshold 1 goes to normalEvents and seriousBlockHold, and otherwise to
            // seriousCount and normalBlockHold; the kind then adds to seriousEvents and
            // totalEvents, with both for mixed snapshots.
            stats.normalCount = 1; // 已触发
            if (snapshot.overThreshold == 1) {
                stats.normalEvents++;
                stats.seriousBlockHold += snapshot.weight;
            } else {
                stats.seriousCount++;
                stats.normalBlockHold += snapshot.weight;
            }

            if (snapshot.kind == 0 || snapshot.kind == 2) {
                stats.seriousEvents++;
            }
            if (snapshot.kind == 1 || snapshot.kind == 2) {
                stats.totalEvents++;
            }
            // Emptying the queue keeps merged blocks from being counted again.
            pendingBlocks.clear();
        }

        /**
         * With a 3000 ms window, a head starting at 0 and currTime 4000, a new 2000 ms block has
         * remain 1000, so half its weight is added. If the sum still stays below the threshold, it
         * returns true and the head is drained; at or above, it returns false so the head stays to
         * merge. A remain of 0 or less always drains.
         */
        public boolean canDrain(long currTime, int blockDuration, float weight) {
            if (pendingBlocks.isEmpty()) {
                return false;
            }

            long firstBlockOffset = currTime - pendingBlocks.peek().startedAt;
            if (firstBlockOffset >= getBlockThreshold()) {
                // 当前卡顿落在合并窗口内的部分
                long remain = blockDuration - (firstBlockOffset - getBlockThreshold());
                if (remain <= 0) {
                    return true;
                }

                Snapshot snapshot = buildSnapshot();
                return !((snapshot.weight + (double) (remain) * 1.0
                        / (double) blockDuration * (double) weight) >= getHoldThreshold());
            }
            return false;
        }

        /**
         * 将队列中的阻塞聚合
         */
        public Snapshot buildSnapshot() {
            Snapshot snapshot = new Snapshot();
            List<Long> ids = new LinkedList();

            for (int i = 0; i < pendingBlocks.size(); i++) {
                ReportScheduler.PendingBlock block = pendingBlocks.get(i);
                if (i == 0) {
                    snapshot.startTime = block.startedAt;
                    snapshot.kind = block.kind;
                }

                if (snapshot.kind != block.kind) {
                    snapshot.kind = typeBoth; // 大小卡混合
                }
                snapshot.count++;
                snapshot.totalDuration += block.durationMs;

                if (block.weightedHold >= getHoldThreshold()) {
                    snapshot.overThreshold = 1;
                }

                snapshot.weight += block.weightedHold;

                ids.add(block.createdAt);
            }
            snapshot.blockDurations = ids;
            return snapshot;
        }

        private class PendingBlock {
            public long createdAt;
            public long startedAt;
            public float weightedHold;
            public int kind; // 小卡|大卡
            public int durationMs;

            /**
             * Weight is the duration over the kind's minimum times its hold factor; for example, a
             * 1500 ms serious block with break count 1000 and final count 2 weighs 3.0. startedAt
             * is back-dated from wall-clock creation by the duration.
             */
            public PendingBlock(int blockTime, boolean serious) {
                createdAt = System.currentTimeMillis();
                startedAt = createdAt - blockTime;

                float weight = blockTime * 1.0F;
                int holdTime;
                StreamDataSource settings = BlockRateTracker.this.settings;
                if (serious) {
                    weight = weight / settings.getBreakCount();
                    holdTime = settings.getFinalCount();
                } else {
                    weight = weight / settings.getVoidCount();
                    holdTime = settings.getSwitchCount();
                }
                weightedHold = weight * holdTime;
                kind = serious ? typeSerious : typeNormal;
                durationMs = blockTime;
            }
        }

        private class Snapshot {
            public long startTime; // 起始时间

            public List<Long> blockDurations;
            public int kind;
            public int overThreshold;

            public int count;
            public int totalDuration;

            public float weight; // 加权后的
        }

        private class HoldStats {
            public int normalCount;
            public int seriousCount;

            public float normalBlockHold;
            public int normalEvents;
            public float seriousBlockHold;
            public int seriousEvents;
            public int totalEvents;

            public void reset() {
                normalCount = 0;
                seriousCount = 0;
                normalBlockHold = 0F;
                normalEvents = 0;
                seriousBlockHold = 0F;
                seriousEvents = 0;
                totalEvents = 0;
            }

            /**
             * Only the two hold sums are serialized; a JSON failure leaves whatever was added and
             * is only printed.
             */
            public String toJson() {
                JSONObject object = new JSONObject();
                try {
                    object.put("normalBlockHold", normalBlockHold);
                    object.put("seriousBlockHold", seriousBlockHold);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString();
            }
        }
    }

    public interface BlockRateListener {
        /**
         * 播放统计
         */
        void onBlockRateReport(int index, int serious, int normal, int total, int seriousCount);
    }
}
