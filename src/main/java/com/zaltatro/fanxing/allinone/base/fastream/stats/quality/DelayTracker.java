/*
 * Measures per-stream end-to-end transport delay and first-frame connect timing, keyed by an int
 * entity, and turns the results into ReservedWords records for the StreamResolver. onEntityStart
 * creates an entity's buffers and starts a clock-sync loop on the handler. Each MSG_CODE_LOOP tick
 * stamps lastPingTime and re-arms itself while any entity is tracked. A MSG_CODE_PONG carrying a
 * server time refines smoothedDelay, the server-minus-local clock offset. handleDelayJson parses
 * text and binary packets, parks them in pendingPackets until the first accepted pong, then
 * corrects their ticks with that offset; records whose entity's getDuration does not match
 * getTotalBytes wait in the pending maps until flushPending releases them with a room id.
 */
package com.zaltatro.fanxing.allinone.base.fastream.stats.quality;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource.StreamResolver;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer.StreamStats;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述：端端延时偏移统计
 */
public class DelayTracker implements Handler.Callback {

    /**
     * Bound to the looper given to the constructor; messages with either code are dispatched to
     * handleMessage on that looper.
     */
    private Handler handler;
    private boolean enabled;
    private boolean active = true;
    private StreamStats streamInfo;
    /** 最大延时，统计包征集时间间隔，时钟同步状态，同步包发送间隔*/
    private long maxDelay = 30 * 1000,
            reportIntervalMs = 60 * 1000,
            smoothedDelay = Long.MAX_VALUE, jitter = Long.MAX_VALUE, roundTrip = 0, lastPingTime = 0, lastSyncTime = 0,
            pingInterval = 10 * 1000, serverTime;
    /**
     * Receives finished records: resolve for connect results, onResolved for single delays and
     * onFailed for interval averages.
     */
    private StreamResolver reporter;
    /**
     * Per-entity delay samples waiting to be averaged; an entity having an entry here is also what
     * keeps the sync loop re-arming.
     */
    private SparseArray<List<Long>> delaySamples;
    /**
     * Per-entity local time of the last averaged report; the first interval is measured from
     * onEntityStart.
     */
    private SparseArray<Long> lastReportTimes;

    /**记录端端未校准前待处理的消息*/
    private SparseArray<List<PendingPacket>> pendingPackets;
    /**记录首帧时长相关的变量*/
    private SparseArray<Long> firstPts, firstPacketTimes, connectStartTimes, connectCosts;

    private boolean paused = true;

    /**
     * Message codes: the loop tick that stamps a ping time, and the reply that must carry the
     * server time as a Long in obj.
     */
    private final static int MSG_CODE_LOOP = 60000, MSG_CODE_PONG = 60001;

    /**记录不属于当前房间、待上报的数据*/
    private SparseArray<ReservedWords> pendingDelayRecords, pendingRenderRecords, pendingConnectRecords;

    public DelayTracker(Looper looper, StreamResolver reporter, StreamStats streamInfo) {
        this.handler = new Handler(looper, this);
        this.streamInfo = streamInfo;
        this.reporter = reporter;
        this.delaySamples = new SparseArray<>();
        this.lastReportTimes = new SparseArray<>();
        this.pendingPackets = new SparseArray<>();
        this.firstPts = new SparseArray<>();
        this.firstPacketTimes = new SparseArray<>();
        this.connectStartTimes = new SparseArray<>();
        this.connectCosts = new SparseArray<>();
        this.pendingDelayRecords = new SparseArray<>();
        this.pendingRenderRecords = new SparseArray<>();
        this.pendingConnectRecords = new SparseArray<>();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CODE_LOOP:
                // The loop re-arms only while some entity is tracked; once the last entity is
                // released the chain stops until onEntityStart schedules it again.
                if (delaySamples.size() > 0) {
                    // lastPingTime is the reference the next pong is measured against, so a pong
                    // is paired with the most recent tick.
                    lastPingTime = SystemClock.elapsedRealtime();
                    streamInfo.reset();
                    scheduleSync(false);
                }
                return true;
            case MSG_CODE_PONG:
                long chaseTime = SystemClock.elapsedRealtime();
                //服务器当前时间
                serverTime = ((Long) msg.obj).longValue();
                // 测量往返时间(毫秒)
                roundTrip = chaseTime - lastPingTime;
                // 估算时间差
                long estimatedDelay = serverTime - lastPingTime - roundTrip / 2;
                // 计算当前偏差
                long currentJitter = Math.abs(estimatedDelay);
                //测量往返时间 ≤ 2 秒 有效数据
                if (roundTrip <= 2000) {
                    //当前偏差大于基准偏差，且差值小于 2 秒
                    if (currentJitter - jitter > 0 && currentJitter - jitter < 2000) {
                        //验证当前偏差是否小于 基准偏差的 30%的阈值
                        if ((currentJitter - jitter) < jitter * 0.3) {
                            //自适应权重更新，保持系统稳定
                            smoothedDelay = (long) (smoothedDelay * 0.875 + estimatedDelay * 0.125);
                            jitter = Math.abs(smoothedDelay);
                        }else{//更新基准偏差，作为下次验证依据
                            jitter = currentJitter;
                            smoothedDelay = estimatedDelay;
                        }
                    }else{//更新基准偏差，作为下次验证依据
                        jitter = currentJitter;
                        smoothedDelay = estimatedDelay;
                    }
                }
                // 倒序遍历，处理过程中可能移除当前项
                for(int i = pendingPackets.size() - 1; i >= 0 && smoothedDelay != Long.MAX_VALUE; i--){
                    int entity = pendingPackets.keyAt(i);
                    List<PendingPacket> pendingPacketList = pendingPackets.get(entity);
                    if(pendingPacketList != null && pendingPacketList.size() > 0){
                        PendingPacket pp = pendingPacketList.get(0);
                        handleDelayJson(entity, 0, pp.json, false, pp.receiveTime, pp.serverTick);
                    }
                }
                return true;
        }

        return false;
    }
    /**
     * 触发定时任务
     * @param now 是立马触发还是延迟触发
     */
    private void scheduleSync(boolean now)
    {
        // Removing first means this method leaves at most one loop tick queued.
        handler.removeMessages(MSG_CODE_LOOP);
        if(now)
        {
            handler.sendEmptyMessage(MSG_CODE_LOOP);
        } else {
            handler.sendEmptyMessageDelayed(MSG_CODE_LOOP, pingInterval);
        }
    }

    /**
     * Drops all three kinds of held records for an entity without reporting them.
     */
    public void clearPending(int entity){
        pendingConnectRecords.remove(entity);
        pendingDelayRecords.remove(entity);
        pendingRenderRecords.remove(entity);
    }
    /**
     * Each held-record map is scanned for the first entity whose getDuration equals the current
     * getTotalBytes. That record gets roomId as intWord, goes to its reporter method and is
     * removed, so at most one record per map leaves per call. The break right after remove keeps
     * the forward index loop from skipping entries.
     */
    public void flushPending(long roomId){
        long id = streamInfo.getTotalBytes();
        for(int i = 0; i< pendingConnectRecords.size(); i++){
            int entity = pendingConnectRecords.keyAt(i);
            if (streamInfo.getDuration(entity) != id) {
                continue;
            }
            ReservedWords record = pendingConnectRecords.get(entity);
            if(record != null){
                record.intWord = "" + roomId;
                reporter.resolve(record);
            }
            pendingConnectRecords.remove(entity);
            break;
        }

        for(int i = 0; i< pendingDelayRecords.size(); i++){
            int entity = pendingDelayRecords.keyAt(i);
            if (streamInfo.getDuration(entity) != id) {
                continue;
            }
            ReservedWords record = pendingDelayRecords.get(entity);
            if(record != null){
                record.intWord = "" + roomId;
                reporter.onResolved(record);
            }
            pendingDelayRecords.remove(entity);
            break;
        }

        for(int i = 0; i< pendingRenderRecords.size(); i++){
            int entity = pendingRenderRecords.keyAt(i);
            if (streamInfo.getDuration(entity) != id) {
                continue;
            }
            ReservedWords record = pendingRenderRecords.get(entity);
            if(record != null){
                record.intWord = "" + roomId;
                reporter.onFailed(record);
            }
            pendingRenderRecords.remove(entity);
            break;
        }
    }
    public void onConnectFailed(int entity, long roomId){
        StreamLog.log(DelayTracker.class, "连接流服务器失败 entity:" + entity);
        // Integer.MAX_VALUE marks both timings as unavailable.
        sendRecord(entity, roomId, false, Integer.MAX_VALUE,Integer.MAX_VALUE);
    }
    public void onConnectSuccess(int entity, long roomId, long connectCost, long connectTime){
        StreamLog.log(DelayTracker.class, "连接流服务器成功 entity:" + entity + ", 耗时:" + connectCost);
        // Kept until the first video packet, which consumes both values.
        connectStartTimes.put(entity, connectTime);
        connectCosts.put(entity, connectCost);
    }
    public void onFirstVideoPacket(int entity, long roomId, Object data){
        // Payload layout: a little-endian pts in bytes 0–7 and a little-endian packet time in
        // bytes 8–15; arrays shorter than 16 bytes make the copy or the buffer read throw.
        byte[] result = (byte[]) data;
        byte[] ptsBytes = Arrays.copyOfRange(result, 0, 8);
        byte[] packetTimeBytes = Arrays.copyOfRange(result, 8, result.length);

        long pts = ByteBuffer.wrap(ptsBytes).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();
        long packetTime = ByteBuffer.wrap(packetTimeBytes).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();

        firstPts.put(entity, pts);
        // The local arrival time, not packetTime, is stored as the reference the binary delay path
        // later measures against.
        firstPacketTimes.put(entity, SystemClock.elapsedRealtime());

        Long connectTime = connectStartTimes.get(entity);
        connectStartTimes.remove(entity);
        Long connectCost = connectCosts.get(entity);
        connectCosts.remove(entity);

        // Integer.MAX_VALUE marks an unknown value when onConnectSuccess was not seen for this
        // entity; e.g. connectTime 5,000 and packetTime 5,350 give a processTime of 350.
        long processTime = Integer.MAX_VALUE;
        if(connectTime != null){
            processTime = packetTime - connectTime;
        }
        if(connectCost == null){
            connectCost = Long.valueOf(Integer.MAX_VALUE);
        }
        StreamLog.log(DelayTracker.class, "首个video packet到达， entity=" + entity + ",pts=" + pts+",连接耗时:"+connectCost + ",解析耗时:" + processTime);
        sendRecord(entity, roomId, true, processTime, connectCost);
    }

    /**
     * Each record carries the same stream stats. It is reported at once when the entity's
     * getDuration matches getTotalBytes; otherwise it replaces any held connect record for that
     * entity until flushPending releases it.
     */
    private void sendRecord(int entity, long roomId, boolean success, long processTime, long connectCost){
        ReservedWords record = new ReservedWords();
        record.floatWord = "" + processTime;
        record.doFlag = success;
        record.forWord = "" + streamInfo.getLatency(entity);
        record.gotoWord = "" + streamInfo.getBufferCount(entity);
        record.catchWord = "" + streamInfo.getRetryCount(entity);
        record.elseWord = "" + streamInfo.getErrorCount(entity);
        record.intWord = "" + streamInfo.getElapsedTime();
        record.superWord = "" + connectCost;
        if(streamInfo.getTotalBytes() == streamInfo.getDuration(entity)){
            reporter.resolve(record);
        }else{
            pendingConnectRecords.put(entity, record);
        }
    }

    public void onTextPacket(int entity, long roomId, Object data){
        // Text packets take the decodeTime path and carry no server tick.
        long receiveTime = SystemClock.elapsedRealtime();
        handleDelayJson(entity, roomId, (String)data, true, receiveTime, 0);
    }
    public void onBinaryPacket(int entity, long roomId, Object data){
        // Layout: UTF-8 JSON followed by an 8-byte little-endian server tick; arrays shorter than
        // 8 bytes throw here, outside the try in handleDelayJson.
        byte[] result = (byte[]) data;
        byte[] serverTicketByte = Arrays.copyOfRange(result, result.length - 8, result.length);
        long receiveTime = SystemClock.elapsedRealtime();
        long serverTick = ByteBuffer.wrap(serverTicketByte).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();
        String json = new String(result, 0, result.length - 8, Charset.forName("UTF-8"));
        handleDelayJson(entity, roomId, json, false, receiveTime, serverTick);
    }

    private void handleDelayJson(int entity, long roomId, String json, boolean decodeTime, long receiveTime, long serverTick){
        // Until the first pong is accepted there is no offset, so the packet is parked; entities
        // without a list from onEntityStart lose it.
        if(smoothedDelay == Long.MAX_VALUE){
            List<PendingPacket> packet = pendingPackets.get(entity);
            if(packet != null){
                packet.add(new PendingPacket(json, serverTick, receiveTime));
            }
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Only type 2 messages with a data object are measured; a missing current_tick or diff
            // throws and is caught below.
            if (jsonObj.has("type") && jsonObj.optInt("type") == 2) {
                JSONObject data = jsonObj.optJSONObject("data");
                if(data != null){
                    long currentTick = data.getLong("current_tick");
                    long diff = data.getLong("diff");
                    long delay = -1;
                    if(decodeTime){
                        // Receive time shifted into server time, minus the server tick, corrected
                        // by diff; e.g. receiveTime 50,000, currentTick 1,049,200, smoothedDelay
                        // 1,000,000 and diff 300 give 500.
                        delay = receiveTime - currentTick + (smoothedDelay - diff);
                    }else{
                        List<PendingPacket> packets = pendingPackets.get(entity);
                        if(packets != null){
                            // Removing the list means only the first binary delay after
                            // onEntityStart is measured; later packets find no list and keep delay
                            // at -1.
                            pendingPackets.remove(entity);
                            Long firstTime = firstPacketTimes.get(entity);
                            Long firstVideoTick = firstPts.get(entity);
                            if(firstTime != null && firstVideoTick != null){
                                // Shifts the tick back by how far the server tick lies past the
                                // first video pts, so the delay is taken against firstTime, the
                                // first video packet's local arrival, instead of this packet's.
                                long tpDelta = serverTick - firstVideoTick;
                                delay = firstTime - (currentTick - tpDelta) + (smoothedDelay - diff);
                            }else if(firstTime == null && firstVideoTick == null){
                                delay = receiveTime - currentTick + (smoothedDelay - diff);
                            }
                        }
                    }

                    // Accepts 0 up to just under maxDelay (30 s); negative values, including the
                    // -1 default, are discarded.
                    if(delay < maxDelay && delay >= 0){
                        if(decodeTime){
                            List<Long> samples = delaySamples.get(entity);
                            Long lastReportTime = lastReportTimes.get(entity);
                            // Without the state created by onEntityStart the sample is dropped.
                            if(samples == null || lastReportTime == null){
                                return;
                            }
                            samples.add(delay);
                            // Samples are averaged once reportIntervalMs (60 s) has passed since
                            // the last report; e.g. 400, 500 and 620 average to 1,520 / 3 = 506
                            // with integer division.
                            if (receiveTime - lastReportTime >= reportIntervalMs) {
                                lastReportTimes.put(entity, receiveTime);
                                int count = samples.size();
                                long sum = 0;
                                if(count > 0){
                                    for(int i = 0; i < count; i++){
                                        sum += samples.get(i).longValue();
                                    }
                                    sum = sum/count;
                                    samples.clear();

                                }
                                StreamLog.log(DelayTracker.class, "onDelayData " + json + ",entity=" + entity + ",1分钟平均传输时延:" + sum);
                                reportDelay(entity, sum, true);
                            }

                        }else{
                            StreamLog.log(DelayTracker.class, "onDelayData " + json + ",entity=" + entity + ",非渲染首包端端传输时延:" + delay);
                            reportDelay(entity, delay, false);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Parse errors and missing keys are printed and the packet is dropped.
            e.printStackTrace();
        }
    }

    /**
     * render selects the channel: averaged text-packet delays go to onFailed or
     * pendingRenderRecords, single binary delays to onResolved or pendingDelayRecords, under the
     * same held-until-match rule as sendRecord.
     */
    private void reportDelay(int entity, long roomTime, boolean render){
        ReservedWords record = new ReservedWords();
        record.floatWord = "" + roomTime;
        record.forWord = "" + streamInfo.getLatency(entity);
        record.gotoWord = "" + streamInfo.getBufferCount(entity);
        record.catchWord = "" + streamInfo.getRetryCount(entity);
        record.elseWord = "" + streamInfo.getErrorCount(entity);
        record.intWord = "" + streamInfo.getElapsedTime();
        if(streamInfo.getTotalBytes() == streamInfo.getDuration(entity)){
            if(render){
                reporter.onFailed(record);
            }else{
                reporter.onResolved(record);
            }
        }else{
            if(render){
                pendingRenderRecords.put(entity, record);
            }else{
                pendingDelayRecords.put(entity, record);
            }
        }
    }

    public void onEntityRelease(int entity, long roomId){
        // Removing the entity's delaySamples lets the sync loop stop once none remain; held
        // records are left for flushPending or clearPending.
        clearEntityState(entity);
    }

    public void onEntityStart(int entity, long roomId){
        // Clearing first discards any state from an earlier run of the same entity.
        clearEntityState(entity);
        long currentTime = SystemClock.elapsedRealtime();
        lastReportTimes.put(entity, Long.valueOf(currentTime));
        List<Long> delayList = new ArrayList<Long>();
        delaySamples.put(entity, delayList);
        List<PendingPacket> packetList = new ArrayList<PendingPacket>();
        pendingPackets.put(entity, packetList);

        // An immediate tick is queued only when none is pending, so a start while the loop runs
        // doesn't pull its next tick forward.
        boolean scheduled = handler
                .hasMessages(MSG_CODE_LOOP);
        if(!scheduled){
            scheduleSync(true);
        }

    }
    /**
     * Leaves the held report records and the clock offset untouched.
     */
    private void clearEntityState(int entity){
        delaySamples.remove(entity);
        lastReportTimes.remove(entity);
        pendingPackets.remove(entity);
        firstPts.remove(entity);
        firstPacketTimes.remove(entity);
        connectStartTimes.remove(entity);
        connectCosts.remove(entity);
    }

    /**
     * A packet parked before the clock offset was known; its local arrival time is kept so the
     * delay is still measured from when it arrived.
     */
    private static class PendingPacket{
        public String json;
        public long serverTick;
        public long receiveTime;
        public PendingPacket(String json, long serverTick, long receiveTime){
            this.json = json;
            this.serverTick = serverTick;
            this.receiveTime = receiveTime;
        }
    }

}
