/*
 * Collects playback-quality data for live rooms by linking player callbacks, keyed by integer
 * stream id, to per-room reporters and timers, keyed by room id. Room lifecycle events arrive as
 * Handler messages on the hub's looper; handleMessage updates enterRoomId and playingRoomId and
 * drives StageTimer stages and the StreamStatsReporter. Player callbacks turn the room they
 * receive into an entered room id, then forward data to that room's reporter, or cache it in
 * pendingStats until the reporter is created and replays it. Per-stream BlockRateTracker instances
 * send their results back through onBlockRateReport to the FrameListeners. init must run before
 * onStart and release, and release must run before trackers, timers and reporters are created,
 * because each one uses fields the earlier step fills.
 */
package com.zaltatro.fanxing.allinone.base.fastream.roomstream;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.service.BaseServiceModule;
import com.zaltatro.fanxing.allinone.base.fastream.core.report.entry.AddressEntry;
import com.zaltatro.fanxing.allinone.base.fastream.stats.quality.BlockRateTracker;
import com.zaltatro.fanxing.allinone.base.fastream.stats.quality.DelayTracker;
import com.zaltatro.fanxing.allinone.base.fastream.stats.quality.StageTimer;
import com.zaltatro.fanxing.allinone.base.fastream.stats.quality.StreamStatsReporter;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RoomStreamManager extends BaseServiceModule implements Handler.Callback, BlockRateTracker.BlockRateListener, StreamPlayer, StreamPlayer.StreamInfo2, StreamPlayer.StreamStats,
        com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi.StateListener, com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi.EventListener {

    /**
     * 进入房间的房间id
     */
    private long enterRoomId = 0;

    /**
     * 正在播放的房间id
     */
    private long playingRoomId = 0;

    /**
     * Listeners that receive every onBlockRateReport result, in the order they were added;
     * attachHub skips duplicates.
     */
    private List<FrameListener> frameListeners;

    /**
     * Set in init from the hub. Its queryState maps a room id to a stream id and getRoomIdFor maps
     * a stream id back to a room id, so it is the bridge between the two kinds of key.
     */
    private com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi renderApi;

    /**
     * Set in init from the hub; answers the per-stream url, status, size and position queries.
     */
    private com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi playerApi;

    /**
     * One tracker per stream id. getBlockTracker creates them lazily, and onSizeChanged removes
     * them.
     */
    private SparseArray<BlockRateTracker> blockTrackers;

    /**
     * Built in init on the hub's looper, so handleMessage runs on that looper's thread and not on
     * the caller's thread.
     */
    private Handler handler;

    private RoomStreamService roomStreamService;

    private StreamDataSource dataSource;

    /**
     * These callbacks are copied from dataSource in release and are null until then. Trackers,
     * timers and reporters created afterwards receive them.
     */
    private StreamDataSource.Observer2 observer;
    private StreamDataSource.ProbeResult probeResult;
    private StreamDataSource.SourceObserver sourceObserver;
    private StreamDataSource.StreamResolver streamResolver;
    private StreamDataSource.StatsProvider statsProvider;

    /**
     * Read from dataSource in release; onEvent uses it to decide whether media-pack events (event
     * 8 with value 6) are processed.
     */
    private boolean mediaPackEnabled;

    /**
     * Created in release only when trackingEnabled is true; every use checks it for null.
     */
    private DelayTracker delayTracker;

    /**
     * isValid compares the time elapsed since lastCheckTime with timeoutMs. timeoutMs starts at
     * 3000 and is replaced in release.
     */
    private long lastCheckTime;
    private int timeoutMs;

    /**
     * Keys are room ids narrowed with (int), so only the low 32 bits of each id take part in the
     * lookup. The same narrowing applies to stageTimers and pendingStats.
     */
    private SparseArray<StreamStatsReporter> statsReporters;

    private SparseArray<StageTimer> stageTimers;

    private boolean trackingEnabled = true;

    /**
     * Stats that arrive before a room's reporter exists, kept as a list per room in arrival order.
     * flushCachedStats replays and removes them, and onTimeout discards them.
     */
    private SparseArray<List<AddressEntry>> pendingStats;

    /**
     * Every map and the listener list are created here, so callbacks that arrive before init find
     * empty collections rather than null.
     */
    public RoomStreamManager() {
        this.timeoutMs = 3000;
        this.frameListeners = new ArrayList<>();
        this.blockTrackers = new SparseArray<>();
        this.statsReporters = new SparseArray<>();
        this.stageTimers = new SparseArray<>();
        this.pendingStats = new SparseArray<>();
    }

    /**
     * Pulls the render, player, data-source and room-service modules from the hub and binds the
     * handler to the hub's looper. Every later method needs these fields to be set.
     */
    @Override
    public void init(Application application, boolean trackingEnabled) {
        super.init(application, trackingEnabled);
        this.trackingEnabled = trackingEnabled;
        renderApi = getHub().getClockModule();
        playerApi = getHub().getAudioModule();
        dataSource = getHub().getNetworkModule();
        roomStreamService = getHub().getRenderModule();

        handler = new Handler(getHub().getLooper(), this);

    }

    /**
     * Registers this object for render events and state changes. renderApi is only assigned in
     * init, so calling this before init throws a NullPointerException.
     */
    @Override
    public void onStart() {
        super.onStart();

        renderApi.addEventListener(this);
        renderApi.addStateListener(this);
    }

    /**
     * Despite its name, this method sets up state: it copies the data-source callbacks, the
     * media-pack flag and the timeout into fields, and creates the delay tracker when tracking is
     * on.
     */
    @Override
    public void release() {
        observer = dataSource.getObserver();
        probeResult = dataSource.getCallbacks();
        sourceObserver = dataSource.getSourceObserver();
        streamResolver = dataSource.getStreamResolver();
        statsProvider = dataSource.getStatsProvider();
        mediaPackEnabled = dataSource.isWhileEnabled();
        timeoutMs = dataSource.getStrictCount();

        if (trackingEnabled) {
            delayTracker = new DelayTracker(getHub().getLooper(), streamResolver, this);
        }

        // Installs an anonymous Marker2 that overrides nothing.
        dataSource.setMarker(new StreamDataSource.Marker2() {
        });
    }

    /**
     * Level 3 sets every tracker's quality to 1 and level 0 sets it to 0; any other level leaves
     * the trackers as they are. For example, level 2 changes nothing.
     */
    @Override
    public void onLevelChanged(int level) {
        super.onLevelChanged(level);
        int score = level;
        int size = blockTrackers.size();
        for (int i = 0; i < size; i++) {
            int streamId = blockTrackers.keyAt(i);
            BlockRateTracker tracker = blockTrackers.get(streamId);
            if (tracker != null) {
                if (score == 3) {
                    tracker.setQuality(1);
                } else if (score == 0) {
                    tracker.setQuality(0);
                }
            }
        }
    }

    /**
     * Returns false for unknown codes so the Handler falls back to its own handling. Every case
     * reads only the fields it needs from msg.obj, arg1 and arg2.
     */
    @Override
    public boolean handleMessage(Message msg) {
        long roomId;
        switch (msg.what) {
            // The arg1 flag is only logged; the room id in obj becomes the entered room.
            case 50001:
                roomId = (long) msg.obj;
                boolean isSwitchEnter = msg.arg1 == 1;
                this.enterRoomId = roomId;
                StreamLog.log(RoomStreamManager.class, "onEnterRoomFromOrigin() enterRoomId=" + roomId + ", isSwitchEnter=" + isSwitchEnter);
                break;
            // Teardown runs only when the room being exited is the entered room, so a late exit
            // for an older room leaves the current state alone.
            case 50002:


                roomId = (Long) msg.obj;
                boolean isScroll = msg.arg1 == 1;
                long currentEnterRoomId = enterRoomId;
                long mCurrentPlayingRoomId = playingRoomId;
                StreamLog.log(RoomStreamManager.class, "onExitRoom() " +
                        "currentEnterRoomId=" + currentEnterRoomId + ",mCurrentPlayingRoomId=" + mCurrentPlayingRoomId + ", isScrollSwitchRoom=" + isScroll);

                if (enterRoomId == roomId) {

                    // The reporter and timer are removed from their maps before they are stopped,
                    // so any later lookup for this room finds nothing.
                    StreamStatsReporter reporter = statsReporters.get((int) roomId);
                    if (reporter != null) {
                        statsReporters.remove((int) roomId);
                        reporter.stop();
                    }

                    StageTimer timer = stageTimers.get((int) roomId);
                    if (timer != null) {
                        stageTimers.remove((int) roomId);
                        timer.finish();
                    }

                    // The block tracker belongs to the stream that is actually rendering. With
                    // entered room 100 and playing room 200, this resolves to 200, and queryState
                    // returns 200's stream.
                    roomId = resolveRoomId(enterRoomId);
                    int streamId = renderApi.queryState(roomId);
                    BlockRateTracker blockTracker = blockTrackers.get(streamId);
                    if (blockTracker != null) {
                        blockTracker.onLeaveRoom(enterRoomId);
                    }

                    // Both ids go back to 0; the timer and reporter for this room have already
                    // been removed above.
                    playingRoomId = 0;
                    enterRoomId = 0;

                }

                break;

            // Creates a timer the first time a room is entered and reports its state only at that
            // point. Stage 0 and the start mark are set again each time this message arrives.
            case 50003:

                roomId = (long) msg.obj;
                currentEnterRoomId = enterRoomId;
                StreamLog.log(RoomStreamManager.class, "onEnterInitRoomLogic() " +
                        "enterRoomId=" + roomId + ", lastRoomId=" + currentEnterRoomId);
                enterRoomId = roomId;

                // The timer for the room in msg.obj, which has just become enterRoomId.
                StageTimer timer = stageTimers.get((int) roomId);
                if (timer == null) {
                    timer = new StageTimer(roomId, probeResult, this);
                    stageTimers.put((int) roomId, timer);
                    timer.reportState(true);
                }

                timer.markStage(0);
                timer.markStart();

                break;


            case 50004:

                roomId = (long) msg.obj;
                // Read before enterRoomId changes. resolveRoomId swaps in the playing room only
                // when roomId still equals the old enterRoomId, so for a new room the timestamp
                // comes from that room's own stream.
                long lastRenderTime = getTimestamp(roomId);
                StreamLog.log(RoomStreamManager.class, "onHandleIntent() enterRoomId=" + roomId);
                if (enterRoomId != roomId) {

                    // The entered room changed: the stage timer moves over to the new room id.
                    currentEnterRoomId = enterRoomId;
                    StreamLog.log(RoomStreamManager.class, "onHandleIntent() " +
                            "进房房间改变，重置。currentEnterRoomId=" + currentEnterRoomId + ", enterRoomId=" + roomId
                            + ",lastRenderTime=" + lastRenderTime);

                    // The timer moves from the old key to the new one and takes the new session
                    // id, so the stages it has already marked carry over.
                    timer = stageTimers.get((int) enterRoomId);
                    if (timer != null) {
                        stageTimers.remove((int) enterRoomId);
                        stageTimers.put((int) roomId, timer);
                        timer.setSessionId(roomId);
                        if (lastRenderTime > 0) {
                            timer.reportSummary();
                        }
                    }

                }

                enterRoomId = roomId;

                // A reporter is created once per room. Creating it first and then flushing lets
                // flushCachedStats find it and replay the earlier callbacks in order.
                StreamStatsReporter reporter = statsReporters.get((int) roomId);
                if (reporter == null) {

                    reporter = new StreamStatsReporter(roomId, hub, sourceObserver, this, statsProvider);
                    statsReporters.put((int) roomId, reporter);

                    reporter.startMonitoring();

                    boolean hasPending = flushCachedStats(enterRoomId);

                    StreamLog.log(RoomStreamManager.class, "onHandleIntent() " +
                                    "是否有待处理缓存中的流质量数据=" + hasPending
                    );

                    // When nothing was cached, the reporter is tagged with "-2" instead.
                    if (!hasPending) {
                        reporter.setStreamTag(false, "-2");
                    }

                }
                break;
            case 50005:

                roomId = (long) msg.obj;
                currentEnterRoomId = enterRoomId;
                StreamLog.log(RoomStreamManager.class, "onPrepareEnterRoom() " +
                        "enterRoomId=" + roomId + ", currentEnterRoomId=" + currentEnterRoomId);

                // This uses the timer of the current enterRoomId, not the room in msg.obj.
                timer = stageTimers.get((int) enterRoomId);
                if (timer != null) {
                    timer.markStage(1);
                }

                break;
            case 50006:

                RoomChangeInfo roomChangeInfo = (RoomChangeInfo) msg.obj;
                // The playing room is updated from the payload before anything else reads it.
                playingRoomId = roomChangeInfo.playingRoomId;
                currentEnterRoomId = enterRoomId;
                StreamLog.log(RoomStreamManager.class, "beforeGetLiveRoomStreamOnEnterRoom() " +
                        "currentEnterRoomId=" + currentEnterRoomId + ",roomId=" + roomChangeInfo.roomId + ", playingRoomId=" + roomChangeInfo.playingRoomId);

                reporter = statsReporters.get((int) enterRoomId);
                // Only a reporter that is not yet live gets a stuck check scheduled.
                if (reporter != null && !reporter.isLive()) {
                    reporter.scheduleStuckCheck();
                }

                break;
            case 50007:


                roomChangeInfo = (RoomChangeInfo) msg.obj;
                playingRoomId = roomChangeInfo.playingRoomId;
                // Resolved after playingRoomId is updated, so the stream lookup targets the room
                // now playing.
                roomId = resolveRoomId(enterRoomId);
                currentEnterRoomId = enterRoomId;

                StreamLog.log(RoomStreamManager.class, "afterRoomStatusAndStreamOnEnterRoom() " +
                        "currentEnterRoomId=" + currentEnterRoomId + ",roomId=" + roomChangeInfo.roomId + ", playingRoomId=" + roomChangeInfo.playingRoomId +
                        ", realRoomId=" + roomId);

                reporter = statsReporters.get((int) enterRoomId);
                int streamId = renderApi.queryState(roomId);
                String url = playerApi.getUrl(streamId);
                // A reporter that is not yet live is tagged with "-3" and given the current stream
                // url.
                if (reporter != null && !reporter.isLive()) {
                    reporter.setStreamTag(false, "-3");
                    reporter.setUrl(url);
                }

                // Both trackers release the data they held back for the entered room.
                BlockRateTracker blockTracker = blockTrackers.get(streamId);
                if (blockTracker != null) {
                    blockTracker.flushPending(enterRoomId);
                }

                if (delayTracker != null) {
                    delayTracker.flushPending(enterRoomId);
                }

                break;

            case 50008:

                currentEnterRoomId = enterRoomId;
                StreamLog.log(RoomStreamManager.class, "onHandlePlaybackEnd() mCurrentEnterRoomId=" + currentEnterRoomId);

                // Restarts monitoring on the entered room's reporter, if it has one.
                reporter = statsReporters.get((int) enterRoomId);
                if (reporter != null) {
                    reporter.startMonitoring();
                }

                break;
            case 50009:

                String fs = (String) msg.obj;
                currentEnterRoomId = enterRoomId;
                StreamLog.log(RoomStreamManager.class, "onFailEnterRoom() fs=" + fs + ", mCurrentEnterRoomId=" + currentEnterRoomId);

                // The string in msg.obj is passed straight to the reporter.
                reporter = statsReporters.get((int) enterRoomId);
                if (reporter != null) {
                    reporter.reportStuck(fs);
                }

                break;

            case 500010:

                // summaryOnly decides between reporting a summary and resetting and flushing the
                // timer.
                roomChangeInfo = (RoomChangeInfo) msg.obj;
                roomId = roomChangeInfo.roomId;
                currentEnterRoomId = enterRoomId;
                long playingId = roomChangeInfo.playingRoomId;

                StreamLog.log(RoomStreamManager.class, "onPullStreamSuccess() " +
                        "roomId=" + roomId + ",currentEnterRoomId=" + currentEnterRoomId + ", playingId=" + playingId);

                timer = stageTimers.get((int) enterRoomId);
                if (timer != null) {
                    if (roomChangeInfo.summaryOnly) {
                        timer.reportSummary();
                    } else {
                        timer.reset();
                        timer.flush();
                    }
                }

                break;
            // This case and the three after it mark stages 2 to 5 on the entered room's timer, but
            // only when msg.obj names the entered room; the scroll flag is only logged.
            case 500011:

                isScroll = msg.arg1 == 1;
                roomId = (long) msg.obj;
                currentEnterRoomId = enterRoomId;

                StreamLog.log(RoomStreamManager.class, "onBeginCheckRoomStatus() " +
                        "roomId=" + roomId + ",currentEnterRoomId=" + currentEnterRoomId + ", isScroll=" + isScroll);

                if (enterRoomId == roomId) {
                    timer = stageTimers.get((int) enterRoomId);
                    if (timer != null) {
                        timer.markStage(2);
                    }
                }

                break;
            case 500012:

                isScroll = msg.arg1 == 1;
                roomId = (long) msg.obj;
                currentEnterRoomId = enterRoomId;

                StreamLog.log(RoomStreamManager.class, "onDoneCheckRoomStatus() " +
                        "roomId=" + roomId + ",currentEnterRoomId=" + currentEnterRoomId + ", isScroll=" + isScroll);

                if (enterRoomId == roomId) {
                    timer = stageTimers.get((int) enterRoomId);
                    if (timer != null) {
                        timer.markStage(3);
                    }
                }

                break;
            case 500013:

                isScroll = msg.arg1 == 1;
                roomId = (long) msg.obj;
                currentEnterRoomId = enterRoomId;

                StreamLog.log(RoomStreamManager.class, "onBeginGetStreamInfo() " +
                        "roomId=" + roomId + ",currentEnterRoomId=" + currentEnterRoomId + ", isScroll=" + isScroll);

                if (enterRoomId == roomId) {
                    timer = stageTimers.get((int) enterRoomId);
                    if (timer != null) {
                        timer.markStage(4);
                    }
                }

                break;
            case 500014:


                isScroll = msg.arg1 == 1;
                roomId = (long) msg.obj;
                currentEnterRoomId = enterRoomId;

                StreamLog.log(RoomStreamManager.class, "onDoneGetStreamInfo() " +
                        "roomId=" + roomId + ",mCurrentEnterRoomId=" + currentEnterRoomId + ", isScroll=" + isScroll);

                if (enterRoomId == roomId) {
                    timer = stageTimers.get((int) enterRoomId);
                    if (timer != null) {
                        timer.markStage(5);
                    }
                }

                break;

            case 50015:

                boolean operaterByUser = msg.arg1 == 1;
                boolean outside = msg.arg2 == 1;
                currentEnterRoomId = enterRoomId;

                StreamLog.log(RoomStreamManager.class, "onHandleOffLive() " +
                        "operateByUser=" + operaterByUser + ", suppose=" + outside + ", mCurrentEnterRoomId=" + currentEnterRoomId);

                // Both message flags are only logged; the reporter always receives
                // reportStat(true, 2).
                reporter = statsReporters.get((int) enterRoomId);
                if (reporter != null) {
                    reporter.reportStat(true, 2);
                }

                break;
            case 50016:

                currentEnterRoomId = enterRoomId;
                mCurrentPlayingRoomId = playingRoomId;
                StreamLog.log(RoomStreamManager.class, "onDestroyRoom() " +
                        "mCurrentEnterRoomId=" + currentEnterRoomId + ", mCurrentPlayingRoomId=" + mCurrentPlayingRoomId);

                // Only the two ids are cleared. Reporters and timers stay in their maps until an
                // exit message removes them.
                playingRoomId = 0;
                enterRoomId = 0;

                break;
            case 50017:

                // Changes only the playing room; the entered room stays the same.
                long newPlayingRoomId = (long) msg.obj;
                playingRoomId = newPlayingRoomId;
                currentEnterRoomId = enterRoomId;
                StreamLog.log(RoomStreamManager.class, "onChangePlayingRoom() newPlayingRoomId=" + newPlayingRoomId + ",mCurrentEnterRoomId=" + currentEnterRoomId);
                break;

            default:
                return false;
        }
        return true;
    }


    /**
     * indexOf compares with equals, so a listener equal to one already in the list is not added
     * again.
     */
    @Override
    public void attachHub(FrameListener listener) {
        if (frameListeners.indexOf(listener) == -1) {
            frameListeners.add(listener);
        }
    }

    /**
     * Drops this stream's tracker and the delay tracker's pending data. The next getBlockTracker
     * call for the stream then creates a new tracker.
     */
    @Override
    public void onSizeChanged(long roomId, int streamId) {
        BlockRateTracker blockRateTracker = blockTrackers.get(streamId);
        if (blockRateTracker != null) {
            blockTrackers.remove(streamId);
            blockRateTracker.clearPending();
        }
        if (delayTracker != null) {
            delayTracker.clearPending(streamId);
        }
    }

    /**
     * Ignored unless renderApi reports audio for the stream. The width value goes to the tracker,
     * and width 3 also sends a state change with Integer.MAX_VALUE and reports a connect failure.
     * The reporter receives width as a tag, or the tag is cached under index 6.
     */
    @Override
    public void onStop(long roomId, int streamId, int width, int height) {
        if (!renderApi.hasAudio(streamId)) {
            return;
        }
        BlockRateTracker blockRateTracker = blockTrackers.get(streamId);
        if (blockRateTracker != null) {
            blockRateTracker.onPlayerError(width, height);
        }
        if (width == 3) {
            if (blockRateTracker != null) {
                blockRateTracker.sendStateChange(0, Integer.MAX_VALUE);
            }
            if (delayTracker != null) {
                delayTracker.onConnectFailed(streamId, roomId);
            }
        }
        // A callback for the playing room is credited to the entered room. With playing 200 and
        // entered 100, room 200 maps to 100, while room 300 stays 300.
        long enterRoomId = roomId == playingRoomId ? this.enterRoomId : roomId;
        StreamStatsReporter reporter = statsReporters.get((int) enterRoomId);
        if (reporter != null) {
            reporter.setStreamTag(false, String.valueOf(width));
        } else {
            cacheVideoStat(enterRoomId, 6, String.valueOf(width), null, null, null, null);
        }
    }

    /**
     * Creates the stream's tracker if needed and starts it; the mapped entered room id is only
     * used in the log.
     */
    @Override
    public void onDelay(long roomId, int streamId, int width, int height) {
        if (!renderApi.hasAudio(streamId)) {
            return;
        }
        long enterRoomId = roomId == playingRoomId ? this.enterRoomId : roomId;
        StreamLog.log(RoomStreamManager.class, "onPrepared() playingRoomId=" + roomId + ",enterRoomId=" + enterRoomId);
        BlockRateTracker blockRateTracker = getBlockTracker(streamId);
        blockRateTracker.start();
    }

    /**
     * Differs from onRecover only in its log text; both go through handleRendered.
     */
    @Override
    public void onPause(long roomId, int streamId, int width) {
        long enterRoomId = roomId == playingRoomId ? this.enterRoomId : roomId;
        StreamLog.log(RoomStreamManager.class, "onRendered roomId=" + roomId + ", enterRoomId=" + enterRoomId);
        handleRendered(roomId, streamId);
    }

    /**
     * A reporter that is already live is left alone. A reporter that is not live yet is marked
     * connected and starts monitoring. With no reporter, index 4 is cached so that startMonitoring
     * is replayed later. The timer reports its summary in every case.
     */
    private void handleRendered(long roomId, int streamId) {
        long enterRoomId = roomId == playingRoomId ? this.enterRoomId : roomId;
        BlockRateTracker blockRateTracker = blockTrackers.get(streamId);
        if (blockRateTracker != null) {
            blockRateTracker.onPlayerStart();
        }
        StreamStatsReporter reporter = statsReporters.get((int) enterRoomId);
        if (reporter != null && !reporter.isLive()) {
            reporter.setNetworkConnected(true);
            reporter.startMonitoring();
        } else if (reporter == null) {
            cacheVideoStat(enterRoomId, 4, null, null, null, null, null);
        }
        StageTimer timer = stageTimers.get((int) enterRoomId);
        if (timer != null) {
            timer.reportSummary();
        }
    }

    /**
     * Returns playingRoomId when roomId is the entered room and a room is playing; otherwise it
     * returns roomId unchanged. For example, 100 with entered 100 and playing 0 returns 100.
     */
    private long resolveRoomId(long roomId) {
        long tempeRoomId = roomId;
        if (tempeRoomId == enterRoomId) {
            if (playingRoomId > 0) {
                tempeRoomId = playingRoomId;
            }
        }
        return tempeRoomId;
    }

    /**
     * The index tells flushCachedStats which reporter call to replay: 1 address, 2 server ip
     * payload, 3 connected, 4 startMonitoring, 5 media pack, 6 stream tag host. Only the fields
     * that index uses are set; the rest stay null.
     */
    private void cacheVideoStat(long roomId, int index, String host, StreamStatsReporter.VideoBlockMsg videoBlockMsg, StreamStatsReporter.MediaPack pack, String address,
                                Object payload) {
        int keySize = pendingStats.size();
        StreamLog.log(RoomStreamManager.class, "saveVideoCoreStatisticInCache keySize=" + keySize
                + ",roomId=" + roomId + ", type=" + index
        );
        List<AddressEntry> entries = pendingStats.get((int) roomId);
        if (entries == null) {
            entries = new ArrayList<>();
            pendingStats.put((int) roomId, entries);
        }

        AddressEntry entry = new AddressEntry(index);
        entry.host = host;
        entry.listener = videoBlockMsg;
        entry.address = address;
        entry.payload = payload;
        entry.source = pack;

        entries.add(entry);
    }

    /**
     * The list is removed even when no reporter exists, so in that case the cached entries are
     * lost. The method returns true whenever a list existed, whether or not it was replayed.
     */
    private boolean flushCachedStats(long roomId) {
        List<AddressEntry> entries = pendingStats.get((int) roomId);
        if (entries == null) {
            return false;
        }
        StreamStatsReporter reporter = statsReporters.get((int) roomId);
        pendingStats.remove((int) roomId);
        if (reporter != null) {
            StreamLog.log(RoomStreamManager.class, "processVideoCoreStatisticInCache roomId=" + roomId);
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                AddressEntry entry = entries.get(i);
                switch (entry.index) {
                    case 6: {
                        reporter.setStreamTag(false, entry.host);
                        break;
                    }
                    case 1: {
                        reporter.onNetworkChanged(entry.address);
                        // Replays both calls that onStreamInfo makes, with the same priority of 0.
                        reporter.setPriority(0);
                        break;
                    }
                    case 2: {
                        reporter.setServerIp(entry.payload);
                        break;
                    }
                    case 3: {
                        reporter.setNetworkConnected(true);
                        break;
                    }
                    case 4: {
                        reporter.startMonitoring();
                        break;
                    }
                    case 5: {
                        reporter.onMediaPack(entry.source);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Same path as onPause, apart from the log text.
     */
    @Override
    public void onRecover(long roomId, int streamId) {
        long enterRoomId = roomId == playingRoomId ? this.enterRoomId : roomId;
        StreamLog.log(RoomStreamManager.class, "onRenderFinish roomId=" + roomId + ", enterRoomId=" + enterRoomId);
        handleRendered(roomId, streamId);
    }

    /**
     * Ignored unless the stream has audio. First the tracker receives the raw status and handles
     * the codes specific to it. Then a second switch on width updates the reporter, the timer and
     * the delay tracker, caching reporter data when no reporter exists.
     */
    @Override
    public void onEvent(long roomId, int streamId, int width, int height, Object data) {
        if (!renderApi.hasAudio(streamId)) {
            return;
        }
        BlockRateTracker tracker = blockTrackers.get(streamId);
        if (tracker != null) {
            tracker.onPlayerStatus(width, height, data);
            if (width == 14) {
                // 14 is handled below
            } else if (width == 15) {
                // If data is not a String the literal above is kept; a null data passes the cast
                // and sets a null url.
                String result = "127.0.0.1";
                try {
                    result = (String) data;
                } catch (ClassCastException e) {
                }
                tracker.setPlayUrl(result);
            } else if (width == 20) {
                tracker.reportBlock(height);
            } else if (width == 21) {
                tracker.onBlockReported(height, false);
            } else if (width == 22) {
                tracker.onBlockReported(height, true);
            }
        }

        long enterRoomId = roomId == playingRoomId ? this.enterRoomId : roomId;

        StreamStatsReporter reporter = statsReporters.get((int) enterRoomId);

        StageTimer timer = stageTimers.get((int) enterRoomId);

        // Both values are read for every event, although only events 6 and 7 use them.
        String url = getLabel(streamId);

        int playerStatus = getBufferCount(streamId);

        switch (width) {
            // Events 6 and 7 differ only in the last VideoBlockMsg flag. The (String) cast throws
            // ClassCastException when data is neither a String nor null.
            case 6: {
                StreamStatsReporter.VideoBlockMsg videoBlockMsg = new StreamStatsReporter.VideoBlockMsg(url, playerStatus, height, (String) data, false);
                if (reporter != null) {
                    reporter.onVideoBlock(videoBlockMsg);
                }
            }
            break;
            case 7: {
                StreamStatsReporter.VideoBlockMsg videoBlockMsg = new StreamStatsReporter.VideoBlockMsg(url, playerStatus, height, (String) data, true);
                if (reporter != null) {
                    reporter.onVideoBlock(videoBlockMsg);
                }
            }
            break;
            // Marks stage 7 and sends data as the server ip, or caches it under index 2.
            case 15: {
                if (timer != null) {
                    timer.markStage(7);
                }
                if (reporter != null) {
                    reporter.setServerIp(data);
                } else {
                    cacheVideoStat(enterRoomId, 2, null, null, null, null, data);
                }
            }
            break;
            case 14: {
                // cost stays -1 when data's text does not parse. For example "250" gives 250,
                // while null gives "null", which fails to parse and leaves -1.
                long cost = -1;
                try {
                    cost = Long.valueOf(String.valueOf(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (timer != null) {
                    // height is recorded as stage 8 and the parsed cost as stage 9 before stage 10
                    // is marked.
                    timer.recordStage(8, height);
                    timer.recordStage(9, cost);
                    timer.markStage(10);
                }
                if (tracker != null) {
                    tracker.sendStateChange(1, cost);
                }
                if (reporter != null) {
                    reporter.setNetworkConnected(true);
                } else {
                    cacheVideoStat(enterRoomId, 3, null, null, null, null, null);
                }
            }
            break;
            case 8:
                // Only event 8 with value 6 is handled, and only when media packs are enabled and
                // data is a JSONObject. Two new StreamStats objects are handed to renderApi and
                // then bundled with the JSON object.
                if (height == 6) {
                    if (mediaPackEnabled) {
                        if (data != null && data instanceof JSONObject) {
                            JSONObject object = (JSONObject) data;
                            com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats videoSource = new com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats();
                            renderApi.setFallbackSourceFor(streamId, videoSource);
                            com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats audioSource = new com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats();
                            renderApi.setSourceFor(streamId, audioSource);

                            StreamStatsReporter.MediaPack pack = new StreamStatsReporter.MediaPack(audioSource, videoSource, object);
                            if (reporter != null) {
                                reporter.onMediaPack(pack);
                            } else {
                                cacheVideoStat(enterRoomId, 5, null, null, pack, null, null);
                            }
                        }
                    }
                }
                break;
            // Events 30, 31 and 32 pass their raw data to the delay tracker unchanged.
            case 30: {
                if (delayTracker != null) {
                    delayTracker.onTextPacket(streamId, roomId, data);
                }
            }
            break;
            case 31: {
                if (delayTracker != null) {
                    delayTracker.onBinaryPacket(streamId, roomId, data);
                }
            }
            break;
            case 32: {
                if (delayTracker != null) {
                    delayTracker.onFirstVideoPacket(streamId, roomId, data);
                }
            }
            break;
            case 33: {
                // 8 bytes little-endian sequence, then a little-endian int
                byte[] bytes = (byte[]) data;
                byte[] seqBytes = Arrays.copyOfRange(bytes, 0, 8);
                long cost = ByteBuffer.wrap(Arrays.copyOfRange(bytes, 8, bytes.length)).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
                long seq = ByteBuffer.wrap(seqBytes).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();
                if (delayTracker != null) {
                    delayTracker.onConnectSuccess(streamId, roomId, cost, seq);
                }
            }
            break;

        }

    }

    /**
     * Passes the five values unchanged to each listener in the list, in order.
     */
    @Override
    public void onBlockRateReport(int count, int data_cost, int err_count, int play_cost, int total_cost) {
        int size = frameListeners.size();
        for (int i = 0; i < size; i++) {
            FrameListener listener = frameListeners.get(i);
            listener.onFrame(count, data_cost, err_count, play_cost, total_cost);
        }
    }

    /**
     * Payload for messages 50006, 50007 and 500010; summaryOnly is read only by 500010.
     */
    private static class RoomChangeInfo {
        public long roomId;
        public long playingRoomId;
        public boolean summaryOnly;
    }


    /**
     * Starts a tracker that already exists; unlike onDelay, it never creates one.
     */
    @Override
    public void onStart(long roomId, int streamId) {
        BlockRateTracker tracker = blockTrackers.get(streamId);
        if (tracker != null) {
            tracker.start();
        }
    }

    /**
     * Stops the tracker but leaves it in the map. The room id is derived from the stream, mapped
     * to the entered room, and any stats cached for that room are discarded.
     */
    @Override
    public void onTimeout(int streamId) {
        BlockRateTracker tracker = blockTrackers.get(streamId);
        if (tracker != null) {
            tracker.stop();
        }
        long playingRoomId = getDuration(streamId);
        long enterRoomId = playingRoomId == this.playingRoomId ? this.enterRoomId : playingRoomId;
        StreamLog.log(RoomStreamManager.class, "onTriggerStopPlay() playingRoomId=" + playingRoomId + ",enterRoomId=" + enterRoomId);
        if (delayTracker != null) {
            delayTracker.onEntityRelease(streamId, playingRoomId);
        }
        pendingStats.remove((int) enterRoomId);
    }

    /**
     * Only streams with audio are handled. Ensures a tracker exists without starting it and tells
     * the delay tracker about the stream's room.
     */
    @Override
    public void onStateChange(int streamId) {
        if (!renderApi.hasAudio(streamId)) {
            return;
        }
        long playingRoomId = getDuration(streamId);
        long enterRoomId = playingRoomId == this.playingRoomId ? this.enterRoomId : playingRoomId;
        StreamLog.log(RoomStreamManager.class, "onTriggerStartPlay() playingRoomId=" + playingRoomId + ",enterRoomId=" + enterRoomId);
        if (delayTracker != null) {
            delayTracker.onEntityStart(streamId, playingRoomId);
        }
        getBlockTracker(streamId);
    }

    /**
     * Creates a tracker on first use and passes this object in two listener roles. If release has
     * not run yet, observer is still null when passed in.
     */
    private BlockRateTracker getBlockTracker(int streamId) {
        BlockRateTracker tracker = blockTrackers.get(streamId);
        if (tracker == null) {
            tracker = new BlockRateTracker(streamId, getHub(), this, observer, this);
            blockTrackers.put(streamId, tracker);
        }
        return tracker;
    }

    /**
     * Clears the tracker's url and segment. The source url then goes to the reporter, together
     * with priority 0, or is cached under index 1. bundle must not be null. Stage 6 is marked
     * afterwards.
     */
    @Override
    public void onStreamInfo(long roomId, int streamId, PlayerConfig bundle, boolean b1) {
        if (!renderApi.hasAudio(streamId)) {
            return;
        }
        BlockRateTracker tracker = blockTrackers.get(streamId);
        if (tracker != null) {
            tracker.setPlayUrl(null);
            tracker.setSegment(0);
        }
        long enterRoomId = roomId == playingRoomId ? this.enterRoomId : roomId;
        StreamStatsReporter reporter = statsReporters.get((int) enterRoomId);
        if (reporter != null) {
            reporter.onNetworkChanged(bundle.sourceUrl);
            reporter.setPriority(0);
        } else {
            cacheVideoStat(enterRoomId, 1, null, null, null, bundle.sourceUrl, null);
        }
        StageTimer timer = stageTimers.get((int) enterRoomId);
        if (timer != null) {
            timer.markStage(6);
        }
    }

    /**
     * Frame drops are ignored.
     */
    @Override
    public void onFrameDrop(long roomId, int streamId, int off, int len) {

    }

    /**
     * Despite its name, this returns the room id that renderApi holds for the stream, and
     * onTimeout and onStateChange rely on that.
     */
    @Override
    public long getDuration(int streamId) {
        return renderApi.getRoomIdFor(streamId);
    }

    /**
     * The stream-keyed getters below forward to playerApi or renderApi; several return a value
     * that differs from what their name suggests.
     */
    @Override
    public int getBufferCount(int streamId) {
        return playerApi.getPlayerStatus(streamId);
    }

    @Override
    public int getDroppedFrames(int streamId) {
        return playerApi.getFileSize(streamId);
    }

    @Override
    public int getErrorCount(int streamId) {
        return playerApi.getPosition(streamId);
    }

    /**
     * Uses the number from renderApi when it parses. If the text is empty, does not parse, or
     * parses to -1, the player's buffer size is returned instead. For example "42" gives 42.
     */
    @Override
    public int getLatency(int streamId) {
        String count = renderApi.getStreamId(streamId);
        int playCount = -1;
        if (!TextUtils.isEmpty(count)) {
            try {
                playCount = Integer.parseInt(count);
            } catch (Exception e) {

            }
        }
        if (playCount == -1) {
            playCount = playerApi.getBufferSize(streamId);
        }
        return playCount;
    }

    /**
     * Returns -1 when renderApi's text is null or does not parse; unlike getLatency, there is no
     * fallback.
     */
    @Override
    public int getRetryCount(int streamId) {
        int playCount = -1;
        try {
            playCount = Integer.parseInt(renderApi.getFps(streamId));
        } catch (Exception e) {

        }

        return playCount;
    }

    @Override
    public String getLabel(int streamId) {
        return playerApi.getUrl(streamId);
    }

    public long getRenderTime(int streamId) {
        return renderApi.getRenderTime(streamId);
    }


    /**
     * Always returns two values: renderApi's state and its rendered height.
     */
    public int[] getStateAndStatus(int streamId) {
        return new int[]{
                renderApi.getState(streamId),
                renderApi.getRenderedHeight(streamId)
        };
    }

    /**
     * Returns 0 when the text is empty or not an integer.
     */
    public int getPushStreamId(int streamId) {
        String fxViewStreamId = renderApi.getPushStreamId(streamId);
        int result = 0;
        if (!TextUtils.isEmpty(fxViewStreamId)) {
            try {
                result = Integer.parseInt(fxViewStreamId);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns 0 when the text is empty or not an integer.
     */
    public int getPlatform(int streamId) {
        String platform = renderApi.getPlatform(streamId);
        int result = 0;
        if (!TextUtils.isEmpty(platform)) {
            try {
                result = Integer.parseInt(platform);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Joins five numbers with '#': state, rendered height, push stream id, platform and retry
     * count. For example 2, 720, 0, 1 and -1 give "2#720#0#1#-1".
     */
    public String buildStreamKey(int streamId) {
        int[] type2Source = getStateAndStatus(streamId);
        int typeSrc = getPushStreamId(streamId);
        int platform = getPlatform(streamId);
        int streamUrl = getRetryCount(streamId);
        StringBuilder sb = new StringBuilder();
        if (type2Source != null && type2Source.length > 1) {
            sb.append(type2Source[0]).append("#").append(type2Source[1]).append("#");
        } else {
            sb.append(0).append("#").append(0).append("#");
        }
        sb.append(typeSrc)
                .append("#")
                .append(platform)
                .append("#")
                .append(streamUrl);
        return sb.toString();
    }

    /**
     * Returns the entered room id, not a time.
     */
    @Override
    public long getElapsedTime() {
        return enterRoomId;
    }

    /**
     * Each room-keyed getter from here on resolves the room through resolveRoomId, finds its
     * stream with queryState, and then calls the matching stream-keyed getter.
     */
    @Override
    public String getName(long roomId) {
        return buildStreamKey(renderApi.queryState(resolveRoomId(roomId)));
    }

    @Override
    public int getBitrate(long roomId) {
        return getBufferCount(renderApi.queryState(resolveRoomId(roomId)));
    }

    @Override
    public int getCodec(long roomId) {
        return getDroppedFrames(renderApi.queryState(resolveRoomId(roomId)));
    }

    @Override
    public int getFps(long roomId) {
        return getErrorCount(renderApi.queryState(resolveRoomId(roomId)));
    }

    @Override
    public int getHeight(long roomId) {
        return getLatency(renderApi.queryState(resolveRoomId(roomId)));
    }

    @Override
    public int getState(long roomId) {
        return getRetryCount(renderApi.queryState(resolveRoomId(roomId)));
    }

    @Override
    public String getUrl(long roomId) {
        return getLabel(renderApi.queryState(resolveRoomId(roomId)));
    }

    @Override
    public long getTimestamp(long roomId) {
        return getRenderTime(renderApi.queryState(resolveRoomId(roomId)));
    }

    /**
     * True while no more than timeoutMs has passed since lastCheckTime. For example, with 3000 ms
     * and 2500 ms elapsed it returns true.
     */
    @Override
    public boolean isValid() {
        long time = SystemClock.elapsedRealtime() - lastCheckTime;
        return time <= timeoutMs;
    }

    /**
     * Passes the reset on to the data source.
     */
    @Override
    public void reset() {
        dataSource.flush();
    }

    /**
     * Returns the playing room id, not a byte count.
     */
    @Override
    public long getTotalBytes() {
        return playingRoomId;
    }

    /**
     * Returns 1 when the idle time is less than the request time for the room, otherwise 0.
     */
    @Override
    public int getProtocol(long roomId) {
        long position = roomStreamService.getStatusService().getRequestTime(roomId);
        long time = roomStreamService.getStatusService().getRoomIdleTime(roomId);
        int result = time < position ? 1 : 0;
        return result;
    }

    /**
     * Returns 1 when the player's timestamp for the stream is earlier than the room's last fetch
     * time. Unlike the getters above, the room id is not passed through resolveRoomId.
     */
    @Override
    public int getWidth(long roomId) {
        long time = roomStreamService.getLastFetchTime(roomId);
        int streamId = renderApi.queryState(roomId);
        long position = playerApi.getTimestamp(streamId);
        int result = position < time ? 1 : 0;
        return result;
    }

    /**
     * Posts message 50001 with outside as arg1 and the boxed room id as obj, so enterRoomId
     * changes later on the looper thread. handler is null until init runs.
     */
    @Override
    public void configure(long roomId, boolean outside) {
        Message msg = handler.obtainMessage(50001, outside ? 1 : 0, 0, roomId);
        handler.sendMessage(msg);
    }

    /**
     * Release callbacks are ignored.
     */
    @Override
    public void onRelease(long roomId, int streamId) {

    }

}
