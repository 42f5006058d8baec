/*
 * Keeps caches of room state and stream info that a TCP stream control client pushes, and tells a
 * RoomListener when a room it asked for arrives. Public methods mostly post messages to a Handler
 * on the service provider's looper, so the id lists, queues and pending flags change on that one
 * thread. The three caches are locked on themselves because getters read them from caller threads.
 * Nothing is scheduled until onError(ServerConfig) receives an open config, which creates the
 * Handler. Client callbacks become handler messages, and each successful status message resumes
 * queued sends.
 */
package com.zaltatro.fanxing.allinone.base.fastream.roompush;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.session.control.StreamControl;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RoomState;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述: (房间和流信息推送管理)
 */
public class RoomPushManager implements StreamDataSource.ErrorHandler, RoomPushApi {

    /**
     * Message codes for the handler's switch; any other code falls to the default branch, which
     * returns false so the message is left unhandled.
     */
    private static final int MSG_RECV_ROOM_INFO = 60001;
    private static final int MSG_RECV_STREAM_INFO = 60002;
    private static final int MSG_CONNECTION_STATUS = 60003;
    private static final int MSG_START_TCP = 60004;
    public static final int MSG_REMOVE_HOME_ROOM = 60005;
    public static final int MSG_UPDATE_SLIDE_IDS = 60006;
    private static final int MSG_SEND_TIME_PACKET = 60007;
    public static final int MSG_RECENT_ROOM_ID = 60008;
    public static final int MSG_REMOVE_RECENT_ROOM = 60009;
    private static final int MSG_CONNECT_TCP = 60010;
    private static final int MSG_STOP_TCP = 60011;
    private static final int MSG_SET_BACK_GROUND = 60012;
    private static final int MSG_CHECK_ROOM_EXPIRED = 60013;
    private static final int MSG_CHECK_STREAM_EXPIRED = 60014;
    public static final int MSG_REQUEST_PENDING_ROOM = 60015;

    /**
     * Only gates building the comma-joined id strings passed to StreamLog; the lists are processed
     * the same either way.
     */
    private static boolean debugLog = false;

    /**
     * Set in onError(ServerConfig) to the config's close delay in seconds times 1000, e.g. 5 gives
     * 5000 ms, and used only by scheduleTcpClose.
     */
    private long delayMillis = 0;//关闭延时
    private ServiceProvider streamManager;

    /**
     * Keyed by room id narrowed to int, since SparseArray keys are int; each of the three caches
     * is locked on itself around every access because public getters run outside the handler
     * thread.
     */
    private SparseArray<RoomState> roomCache;
    private SparseArray<StreamInfo2> streamCache;
    /**
     * Wall-clock times per room; see recordRequestTime for how its size is bounded.
     */
    private SparseArray<Long> requestTimes;

    private StreamControl tcpClient;
    private RoomListener roomListener;
    private Handler handler;

    /**
     * Recent room ids, oldest first and without duplicates, sent as one list when MSG_START_TCP
     * runs; created by the first MSG_RECENT_ROOM_ID.
     */
    private List<Integer> homeRoomIds;
    /**
     * The last slide list given to MSG_UPDATE_SLIDE_IDS, kept so a successful status message can
     * send it again while in the background.
     */
    private List<Integer> slideRoomIds;

    /**
     * Code left by the latest getRoom call; stays "0" until getRoom first runs.
     */
    private String status = "0";

    /**
     * All three lists are read and changed only inside handleMessage.
     */
    private List<Integer> pendingRoomQueue;//等待发送时间包的房间队列
    private List<Integer> requestedRoomIds;//tcp已经请求，但还没有收到房间信息
    private List<Integer> unresolvedRoomIds;//tcp已经请求，但没有获取到流数据

    private ConnectionCallback connectionCallback;

    public RoomPushManager(ServiceProvider streamManager) {
        this.streamManager = streamManager;
        pendingRoomQueue = new ArrayList<>();
        requestedRoomIds = new ArrayList<>();
        unresolvedRoomIds = new ArrayList<>();
        streamCache = new SparseArray<>();
        roomCache = new SparseArray<>();
        requestTimes = new SparseArray<>();
    }

    @Override
    public void setRoomListener(RoomListener roomListener) {
        this.roomListener = roomListener;
    }

    @Override
    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Set only by a MSG_SET_BACK_GROUND message; while true it blocks MSG_START_TCP and makes
     * status messages retry the slide list instead of the home list.
     */
    private boolean isBackground;

    /**
     * Set when a home or slide list could not be sent because time packets were queued or the
     * client was disconnected; cleared once that list is sent, and for home also when the list is
     * emptied.
     */
    private boolean pendingHomeFetch;
    private boolean pendingSlideFetch;

    /**
     * Needs an open config and a Handler; the Handler is only created in onError(ServerConfig) for
     * an open config, so this also means a config has arrived.
     */
    private boolean isServiceReady() {
        return connectionConfig != null && connectionConfig.isOpen() && handler != null;
    }

    @Override
    public void registerRoomPush() {
        // Registers this object with the network module through setErrorHandler; the class stays
        // inert until onError(ServerConfig) gets an open config.
        streamManager.getNetworkModule().setErrorHandler(this);
    }

    private boolean configReceived = false;

    @Override
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        // autoConnect is read in onError(ServerConfig). The reconnect lets a fresh config apply the new
        // value.
        streamManager.getNetworkModule().startDispatch();
    }

    /**
     * Builds the Handler on the service provider's looper; every id list, queue, pending flag and
     * the client itself are changed only inside this callback.
     */
    private void initHandler() {
        handler = new Handler(streamManager.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                boolean handle = true;
                switch (message.what) {
                    case MSG_SET_BACK_GROUND:
                        isBackground = (boolean) message.obj;
                        break;
                    // Caches every pushed room after marking it active. onRoomUpdated fires only
                    // for ids still in requestedRoomIds, and those ids are removed, so each
                    // request is answered once. Rooms pushed without a request only update the
                    // cache.
                    case MSG_RECV_ROOM_INFO:
                        List<RoomState> roomList = (List<RoomState>) message.obj;
                        if (roomList != null) {
                            int size = roomList.size();
                            String sRoomIds = "";
                            for (int i = 0; i < size; i++) {
                                RoomState byteRoomState = roomList.get(i);
                                byteRoomState.markActive();//标记活跃
                                if (debugLog) {
                                    sRoomIds += "," + byteRoomState.roomId;
                                }
                                synchronized (roomCache) {
                                    roomCache.put((int) byteRoomState.roomId, byteRoomState);
                                }

                                int index = requestedRoomIds.indexOf((int) byteRoomState.roomId);
                                if (index > -1) {
                                    requestedRoomIds.remove(index);
                                    roomListener.onRoomUpdated(byteRoomState.roomId, byteRoomState);
                                }

                            }
                            if (debugLog) {
                                StreamLog.log(RoomPushManager.class, "\u540e\u7aef\u63a8\u9001\u623f\u95f4\u4fe1\u606f" + sRoomIds);
                            }
                        }
                        break;
                    // Same pattern for streams: each entry is touched and cached, and
                    // onStreamUpdated fires once per id waiting in unresolvedRoomIds.
                    case MSG_RECV_STREAM_INFO:
                        List<StreamInfo2> streamList = (List<StreamInfo2>) message.obj;
                        if (streamList != null) {
                            int size = streamList.size();
                            String sRoomIds = "";
                            for (int i = 0; i < size; i++) {
                                StreamInfo2 stream = streamList.get(i);
                                stream.touch();
                                int id = stream.getRoomId();
                                if (debugLog) {
                                    sRoomIds += "," + id;
                                }
                                synchronized (streamCache) {
                                    streamCache.put(id, stream);
                                }

                                int index = unresolvedRoomIds.indexOf(id);
                                if (index > -1) {
                                    unresolvedRoomIds.remove(index);
                                    roomListener.onStreamUpdated(id, stream);
                                }

                            }
                            if (debugLog) {
                                StreamLog.log(RoomPushManager.class, "\u540e\u7aef\u63a8\u9001\u6d41\u4fe1\u606f" + sRoomIds);
                            }
                        }
                        break;
                    // arg1 is the control byte and arg2 is 1 on success, as packed by onControl.
                    // After a success, work resumes in priority order: first one queued time
                    // packet, else the slide list in the background, else the home list in the
                    // foreground. A list is resent only if it is marked pending.
                    case MSG_CONNECTION_STATUS:
                        if (message.arg1 == 0) {
                            final int connectState = message.arg2;
                            StreamLog.log(RoomPushManager.class, "tcp\u79d2\u770b\u8fde\u63a5\u6210\u529f, \u662f\u5426\u53ef\u7528 = " + connectState);
                        }

                        if (message.arg2 == 1) {
                            if (pendingRoomQueue.size() > 0) {
                                // Only the head of the queue goes out; each further room waits for
                                // another successful status message.
                                handler.sendEmptyMessage(MSG_SEND_TIME_PACKET);
                            } else if (isBackground) {
                                //后台，如果有滑动请求，执行
                                if (pendingSlideFetch) {
                                    updateSlideRooms(slideRoomIds);
                                }
                            } else {
                                //如果有首页请求，执行
                                if (pendingHomeFetch) {
                                    fetchHomeRooms();
                                }

                            }
                        }
                        break;
                    // Sends the home ids only in the foreground, with a non-empty list and a
                    // connected client with no queued time packets. With a client but no chance to
                    // send, it marks pendingHomeFetch. With no client it does nothing at all.
                    case MSG_START_TCP:
                        if (!isBackground && homeRoomIds != null && !homeRoomIds.isEmpty()) {
                            if (tcpClient != null) {
                                if (pendingRoomQueue.size() <= 0 && tcpClient.isConnected()) {
                                    if (debugLog) {
                                        String sRoomIds = "";
                                        for (int i : homeRoomIds) {
                                            sRoomIds += "," + i;
                                        }
                                        StreamLog.log(RoomPushManager.class, "\u76d1\u542c\u9996\u9875\u623f\u95f4\u5185\u6570\u636e" + sRoomIds);
                                    }
                                    pendingHomeFetch = false;
                                    tcpClient.sendIdList(homeRoomIds);
                                } else {
                                    //暂时不能发送，标记为待发送
                                    pendingHomeFetch = true;
                                }

                            }
                        }
                        break;
                    // Empties the list in place and drops any pending home send, so a later status
                    // message will not resend old ids.
                    case MSG_REMOVE_HOME_ROOM:
                        pendingHomeFetch = false;
                        if (homeRoomIds != null) {
                            homeRoomIds.clear();
                        }
                        break;
                    // With no client the ids are dropped without being stored. Otherwise they are
                    // kept in slideRoomIds and sent now, or marked pending under the same busy or
                    // disconnected rule as the home list.
                    case MSG_UPDATE_SLIDE_IDS:
                        List<Integer> slideIds = (List<Integer>) message.obj;
                        if (tcpClient == null) {
                            return true;
                        }
                        slideRoomIds = slideIds;
                        if (pendingRoomQueue.size() <= 0 && tcpClient.isConnected()) {
                            if (debugLog) {
                                String sRoomIds = "";
                                for (int i : slideIds) {
                                    sRoomIds += "," + i;
                                }
                                StreamLog.log(RoomPushManager.class, "\u76d1\u542c\u6ed1\u52a8\u65f6\u623f\u95f4\u5185\u6570\u636e" + sRoomIds);
                            }
                            pendingSlideFetch = false;
                            tcpClient.sendIdList(slideIds);
                        } else {
                            pendingSlideFetch = true;
                        }

                        break;
                    // Sends one queued room; if the client is disconnected or the queue is empty,
                    // the message does nothing and the queue is kept.
                    case MSG_SEND_TIME_PACKET:
                        if (tcpClient != null && tcpClient.isConnected()) {
                            if (pendingRoomQueue.size() > 0) {
                                int roomId = pendingRoomQueue.remove(0);
                                tcpClient.sendTime(roomId);
                            }

                        }
                        break;
                    // Moves the id to the end of homeRoomIds, first removing an earlier copy. Once
                    // the list reaches 20 after the add, the oldest entry is dropped, so it holds
                    // at most 19. With 19 ids, a new one makes 20, then index 0 goes, leaving 19.
                    case MSG_RECENT_ROOM_ID:
                        if (homeRoomIds == null) {
                            homeRoomIds = new ArrayList<>();
                        }
                        // obj is the boxed long posted by recordRecentRoom, unboxed and narrowed
                        // to int to match the list entries.
                        int id = (int) (long) (Long) message.obj;
                        int pos = homeRoomIds.indexOf(id);
                        if (pos > -1) {
                            homeRoomIds.remove(pos);
                        }
                        homeRoomIds.add(id);

                        if (homeRoomIds.size() >= 20) {
                            homeRoomIds.remove(0);
                        }
                        break;
                    // Removes the id if present; before the first recorded room there is no list
                    // and nothing to remove.
                    case MSG_REMOVE_RECENT_ROOM:
                        if (homeRoomIds != null) {
                            id = (int) (long) (Long) message.obj;
                            pos = homeRoomIds.indexOf(id);
                            if (pos > -1) {
                                homeRoomIds.remove(pos);
                            }
                        }
                        break;
                    // Creates the client once from the current config's addresses, timeout and
                    // expire seconds, then reuses it even after a newer config arrives. Its
                    // callbacks only post messages, so pushed data and status are handled on this
                    // thread in arrival order.
                    case MSG_CONNECT_TCP:
                        if (isServiceReady()) {
                            if (tcpClient == null) {

                                tcpClient = new StreamControl(streamManager, connectionConfig.getAddresses(), connectionConfig
                                        .getTimeoutSeconds(), connectionConfig.getExpireSeconds(), new StreamControl.ControlListener() {
                                    @Override
                                    public void onEntries(List<StreamInfo2> list) {

                                        Message message = handler.obtainMessage(MSG_RECV_STREAM_INFO, list);
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void onRecords(List<RoomState> list) {

                                        Message message = handler.obtainMessage(MSG_RECV_ROOM_INFO, list);
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void onControl(byte b, boolean success) {

                                        Message message = handler.obtainMessage(MSG_CONNECTION_STATUS, b, success ? 1 : 0);
                                        handler.sendMessage(message);
                                    }
                                });
                            }
                            if (!tcpClient.isConnected()) {
                                tcpClient.stop();
                            }
                        }

                        break;
                    // Pauses the client instead of discarding it, so a later MSG_CONNECT_TCP
                    // reuses the same instance.
                    case MSG_STOP_TCP:
                        if (isServiceReady()) {
                            if (tcpClient != null) {
                                StreamLog.log(RoomPushManager.class, "\u5173\u95edtcp\u79d2\u770b");
                                tcpClient.pause();
                            }
                        }

                        break;

                    // Expiry is checked again on this thread before the entry is removed and the
                    // object handed to RoomState.recycle; both steps run under the cache lock.
                    case MSG_CHECK_ROOM_EXPIRED:
                        RoomState byteRoomState = (RoomState) message.obj;
                        if (byteRoomState != null && byteRoomState.isExpired()) {
                            synchronized (roomCache) {
                                roomCache.remove((int) byteRoomState.roomId);
                                RoomState.recycle(byteRoomState);
                            }
                        }
                        break;
                    // Posted by getStream for an expired entry; it is removed only if it is still
                    // expired when the message runs.
                    case MSG_CHECK_STREAM_EXPIRED:
                        StreamInfo2 stream = (StreamInfo2) message.obj;
                        if (stream != null && stream.isExpired()) {
                            synchronized (streamCache) {
                                streamCache.remove(stream.getRoomId());
                            }
                        }
                        break;
                    // Queues the room for a time packet, ignoring duplicates. Unless it was
                    // already requested, the room is also marked as waiting for both room and
                    // stream data. The packet goes out at once only when the room is the only
                    // queued entry and the client is connected. An empty queue plus room 5 sends 5
                    // now, while queue [7] plus room 5 leaves [7, 5]. With no client the request
                    // is dropped.
                    case MSG_REQUEST_PENDING_ROOM:
                        if (tcpClient != null) {
                            int roomId = (int) (long) (Long) message.obj;
                            if (pendingRoomQueue.indexOf(roomId) == -1) {
                                pendingRoomQueue.add(roomId);
                            }

                            if (requestedRoomIds.indexOf(roomId) == -1) {
                                requestedRoomIds.add(roomId);
                                unresolvedRoomIds.add(roomId);
                            }

                            if (pendingRoomQueue.size() == 1 && tcpClient.isConnected()) {
                                tcpClient.sendTime(pendingRoomQueue.remove(0));
                            }

                        }
                        break;

                    default:
                        handle = false;
                        break;

                }
                return handle;
            }
        });
    }

    /**
     * Read only in onError(ServerConfig); when true, an open config also posts MSG_CONNECT_TCP.
     */
    private boolean autoConnect;

    /**
     * Cancels any queued connect or stop, so the newest call wins; a delayed close is undone by a
     * start before it fires. Then it asks for the home ids to be sent and posts the connect after
     * delayMills.
     */
    @Override
    public void scheduleTcpStart(long delayMills) {
        if (!isServiceReady()) {
            return;
        }
        handler.removeMessages(MSG_STOP_TCP);
        handler.removeMessages(MSG_CONNECT_TCP);
        fetchHomeRooms();
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TCP, delayMills);
    }

    /**
     * Also cancels pending connect and stop messages, then posts a stop after the config's close
     * delay, so a scheduleTcpStart within that window keeps the client running.
     */
    @Override
    public void scheduleTcpClose() {
        if (!isServiceReady()) {
            return;
        }
        handler.removeMessages(MSG_STOP_TCP);
        handler.removeMessages(MSG_CONNECT_TCP);
        handler.sendEmptyMessageDelayed(MSG_STOP_TCP, delayMillis);
    }

    /**
     * Null or empty lists are ignored. The same list object is posted and kept as slideRoomIds, so
     * later changes by the caller are seen when it is resent.
     */
    public void updateSlideRooms(List<Integer> ids) {
        if (!isServiceReady()) {
            return;
        }

        if (ids != null && !ids.isEmpty()) {
            Message message = handler.obtainMessage(MSG_UPDATE_SLIDE_IDS, ids);
            handler.sendMessage(message);
        }

    }

    @Override
    public void fetchHomeRooms() {
        if (!isServiceReady()) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(MSG_START_TCP));
    }

    @Override
    public void clearHomeRooms() {
        if (!isServiceReady()) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_REMOVE_HOME_ROOM));
    }

    /**
     * roomId travels boxed as a Long; all queue bookkeeping happens in MSG_REQUEST_PENDING_ROOM.
     */
    @Override
    public void addPendingRoom(long roomId) {
        if (!isServiceReady()) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_REQUEST_PENDING_ROOM, roomId));
    }

    /**
     * Ids of zero or below are ignored.
     */
    @Override
    public void recordRecentRoom(long roomId) {
        if (isServiceReady() && roomId > 0) {
            handler.sendMessage(handler.obtainMessage(MSG_RECENT_ROOM_ID, roomId));
        }
    }

    /**
     * Runs on the caller's thread, taking the same cache lock the handler uses.
     */
    @Override
    public void clearStreamCache() {
        synchronized (streamCache) {
            streamCache.clear();
        }
    }

    /**
     * Returns a cached stream only while it has not expired. An expired entry yields null at once,
     * and its removal is left to the handler thread through MSG_CHECK_STREAM_EXPIRED.
     */
    @Override
    public StreamInfo2 getStream(long roomId) {
        StreamInfo2 stream;
        synchronized (streamCache) {
            stream = streamCache.get((int) roomId);
        }
        if (stream == null) {
            if (tcpClient == null || !tcpClient.isConnected()) {
                if (isServiceReady()) {

                }

            }
        } else if (stream.isExpired()) {
            //过期，交给handler移除
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_STREAM_EXPIRED, stream));

            if (isServiceReady()) {

            }

            stream = null;
        }
        return stream;
    }

    /**
     * Once the table holds more than 10 rooms, it is emptied before the next put, so it holds at
     * most 11. The 12th distinct room clears all 11 and leaves only itself.
     */
    @Override
    public void recordRequestTime(long roomId) {

        synchronized (requestTimes) {
            if (requestTimes.size() > 10) {//超过10个，清空一下
                requestTimes.clear();
            }
            requestTimes.put((int) roomId, System.currentTimeMillis());
        }
    }

    /**
     * Returns 0 for a room with no recorded time, including after the table was emptied.
     */
    @Override
    public long getRequestTime(long roomId) {
        synchronized (requestTimes) {
            Long time = requestTimes.get((int) roomId);
            if (time == null) {
                time = 0L;
            }
            return time;
        }
    }

    /**
     * Returns the cached room's last active time, or Long.MAX_VALUE when the room is not cached;
     * an expired room that is still cached is not filtered here.
     */
    @Override
    public long getRoomIdleTime(long roomId) {
        synchronized (roomCache) {
            RoomState roomState = roomCache.get((int) roomId);
            if (roomState != null) {
                return roomState.getLastActiveTime();
            }
            return Long.MAX_VALUE;
        }
    }

    /**
     * As in getStream, an expired room is sent to the handler for removal and null is returned.
     * Each call overwrites status: "1" for a fresh hit, and "2" or "3" on a miss with a connected
     * or disconnected client. An expired hit gives "6" or "3", and with no client it is "4" or "5"
     * for an open or closed config.
     */
    @Override
    public RoomState getRoom(long roomId) {
        RoomState room;
        synchronized (roomCache) {
            room = roomCache.get((int) roomId);
        }
        status = "1";
        if (room == null) {
            if (tcpClient != null) {
                status = tcpClient.isConnected() ? "2" : "3";
            } else {
                status = isConfigEnabled() ? "4" : "5";
            }
        } else if (room.isExpired()) {
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_ROOM_EXPIRED, room));
            room = null;
            if (tcpClient != null) {
                status = tcpClient.isConnected() ? "6" : "3";
            } else {
                status = isConfigEnabled() ? "4" : "5";
            }
        }
        return room;
    }

    /**
     * Used only for the status codes in getRoom.
     */
    private boolean isConfigEnabled() {
        return connectionConfig != null && connectionConfig.isOpen();
    }

    @Override
    public String getStatus() {
        return status;
    }

    /**
     * Volatile because isServiceReady reads it from caller threads while onError(ServerConfig) writes
     * it.
     */
    private volatile ServerConfig connectionConfig;

    /**
     * Stores the config and derives the close delay. An open config builds a new Handler in place
     * of any earlier one, posts a connect when autoConnect is set, and reports true to the
     * callback. A closed config reports false and leaves isServiceReady false.
     */
    @Override
    public void onError(ServerConfig config) {
        String conf = String.valueOf(config);
        StreamLog.log(RoomPushManager.class, "onConnectionConfigRequestSuccess() " + conf);
        connectionConfig = config;
        delayMillis = connectionConfig.getCloseDelaySeconds() * 1000;

        configReceived = true;
        if (connectionConfig != null && connectionConfig.isOpen()) {
            initHandler();
            if (autoConnect) {
                handler.sendEmptyMessage(MSG_CONNECT_TCP);
            }
            if (connectionCallback != null) {
                connectionCallback.onConnectionResult(true);

            }
        } else {
            if (connectionCallback != null) {
                connectionCallback.onConnectionResult(false);
            }
        }
    }

    /**
     * Reports false without clearing connectionConfig, so an earlier open config keeps
     * isServiceReady true.
     */
    @Override
    public void clearError() {
        configReceived = true;
        if (connectionCallback != null) {
            connectionCallback.onConnectionResult(false);
        }
    }

}
