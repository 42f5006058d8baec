/*
 * Joins three caches behind one per-room request-and-callback API: a room status cache, a stream
 * info cache and a room push manager, all built in init, which must run before any other method
 * because every service field and mainHandler start null. Callers register one-shot callbacks for
 * a room, then call requestRoomInfo or requestRoomStatus. A cache hit notifies at once; a miss is
 * recorded in a pending list so only one fetch per room is in flight. The repository listeners
 * installed in init feed results into notifyRoomInfo, notifyStreamInfo and notifyBatch. Those
 * methods detach the room's callback lists under lock and post them either to the front of the
 * main looper queue or to the hub handler.
 */
package com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.service.BaseServiceModule;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PooledBuffer;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RoomState;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.room.RoomStatusCache;
import com.zaltatro.fanxing.allinone.base.fastream.room.RoomStatusRepository;
import com.zaltatro.fanxing.allinone.base.fastream.roompush.RoomPushApi;
import com.zaltatro.fanxing.allinone.base.fastream.roompush.RoomPushManager;
import com.zaltatro.fanxing.allinone.base.fastream.stream.StreamInfoCache;
import com.zaltatro.fanxing.allinone.base.fastream.stream.StreamInfoRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 房间信息模块，整合房间各类型所有信息，以及网络请求，以及缓存机制的管理
 *
 */
public class RoomStreamManager extends BaseServiceModule implements RoomStreamService {
    /**
     * External layout callbacks, keyed by room id cast to int. notifyStreamInfo removes a room's
     * whole list, so each registration fires once, on the main thread.
     */
    private volatile SparseArray<List<LayoutCallback>> layoutCallbacks = new SparseArray();
    /**
     * Internal stream info callbacks with the same one-shot rule as layoutCallbacks, but they run
     * on the hub handler instead of the main thread.
     */
    private volatile SparseArray<List<StreamInfoCallback>> streamInfoCallbacks = new SparseArray();
    private RoomStatusRepository roomInfoService;
    private StreamInfoRepository layoutService;
    private RoomPushApi roomStatusService;
    private StreamDataSource connectionService;
    /**
     * Room ids with a stream info fetch in flight. An id is added by requestRoomInfo on a cache
     * miss and removed by notifyStreamInfo, so a second request for the same room before the
     * result only logs.
     */
    private List<Long> pendingInfoRequests = new ArrayList();
    /**
     * Room ids with a status fetch in flight. An id is removed by notifyRoomInfo for every
     * non-push result, including cache hits.
     */
    private List<Long> pendingStatusRequests = new ArrayList();
    private Handler mainHandler;
    /**
     * Last status fetch time per room. The map is emptied whenever it already holds more than 10
     * entries, so getLastFetchTime can return 0 for a room that was marked earlier.
     */
    private SparseArray<Long> lastFetchTimes = new SparseArray();
    /**
     * Parallel to batchKeys: the listener at index i belongs to the room id list at index i, and
     * notifyBatch removes both entries together so the indexes stay aligned.
     */
    private volatile List<BatchListener> batchListeners = new ArrayList();
    private volatile List<List<Integer>> batchKeys = new ArrayList();
    /**
     * External status callbacks. They receive both fetched and pushed room results, posted at the
     * front of the main looper queue.
     */
    private volatile SparseArray<List<RoomStatusCallback>> roomStatusCallbacks = new SparseArray();
    /**
     * Internal status callbacks. They receive only non-push results, posted to the hub handler.
     */
    private volatile SparseArray<List<RoomStatusCallback>> innerStatusCallbacks = new SparseArray();
    /**
     * Layout requested for a room whose fetch is pending. It is guarded by the pendingInfoRequests
     * lock and is read and removed by notifyStreamInfo.
     */
    private SparseArray<Integer> preferLayouts = new SparseArray();

    /**
     * Room ids are truncated to int, so ids that differ only above the low 32 bits share one list.
     * The logged size counts rooms with callbacks, not callbacks.
     */
    public void addRoomStatusCallback(long roomId, RoomStatusCallback callback) {
        synchronized (roomStatusCallbacks) {
            List<RoomStatusCallback> roomStatusCallbackList = roomStatusCallbacks.get((int) roomId);
            if (roomStatusCallbackList == null) {
                roomStatusCallbackList = new ArrayList<RoomStatusCallback>();
                roomStatusCallbacks.put((int) roomId, roomStatusCallbackList);
            }
            roomStatusCallbackList.add(callback);

            int size = roomStatusCallbacks.size();
            StreamLog.log(RoomStreamManager.class, "添加外部RoomStatus监听 roomId=" + roomId + ",size=" + size);

        }
    }

    /**
     * Same keying as addRoomStatusCallback, but these callbacks are skipped for pushed room
     * states.
     */
    public void addInnerStatusCallback(long roomId, RoomStatusCallback callback) {
        synchronized (innerStatusCallbacks) {
            List<RoomStatusCallback> roomStatusCallbackList = innerStatusCallbacks.get((int) roomId);
            if (roomStatusCallbackList == null) {
                roomStatusCallbackList = new ArrayList<RoomStatusCallback>();
                innerStatusCallbacks.put((int) roomId, roomStatusCallbackList);
            }

            roomStatusCallbackList.add(callback);

            int size = innerStatusCallbacks.size();
            StreamLog.log(RoomStreamManager.class, "添加内部RoomStatus监听 roomId=" + roomId + ",size=" + size);

        }
    }

    @Override
    public void init(Application application, boolean showLog) {
        super.init(application, showLog);

        // Both pools are sized before any repository exists. Each repository then starts its first
        // load or push registration, and the listeners bound below route their results into the
        // notify methods.
        PooledBuffer.initPool(50);
        RoomState.initPool(50);

        connectionService = getHub().getNetworkModule();
        roomInfoService = new RoomStatusCache(getHub());
        layoutService = new StreamInfoCache(getHub());
        roomStatusService = new RoomPushManager(getHub());

        roomInfoService.refresh();
        layoutService.fetchStreams();
        roomStatusService.registerRoomPush();

        mainHandler = new Handler(Looper.getMainLooper());

        // For single-room results, a loaded room passes its info, a timeout passes all nulls so
        // callbacks get onEmpty, and an error passes its code and reason. Every single-room result
        // is treated as fresh and non-push. Multi-room results go to notifyBatch.
        roomInfoService.bindCache(new RoomStatusRepository.RoomStatusListener() {
            @Override
            public void onRoomLoaded(long roomId, PooledBuffer info) {
                notifyRoomInfo(roomId, false, info, null, null, null, false);
            }

            @Override
            public void onTimeout(long roomId) {
                notifyRoomInfo(roomId, false, null, null, null, null, false);
            }

            @Override
            public void onRoomError(long roomId, Integer error, String reason) {
                notifyRoomInfo(roomId, false, null, null, error, reason, false);
            }

            @Override
            public void onRoomsLoaded(List<Integer> roomIds, List<PooledBuffer> infos) {
                notifyBatch(roomIds, infos, null, null);
            }

            @Override
            public void onRoomsExpired(List<Integer> roomIds) {
                notifyBatch(roomIds, null, null, null);
            }

            @Override
            public void onRoomsError(List<Integer> roomIds, Integer error, String reason) {
                notifyBatch(roomIds, null, error, reason);
            }
        });
        layoutService.addListener(new StreamInfoRepository.StreamInfoListener() {
            @Override
            public void onStreamsLoaded(List<Integer> roomIds, List<StreamInfo2> infos) {

            }

            @Override
            public void onStreamsRemoved(List<Integer> roomIds) {

            }

            @Override
            public void onStreamsError(List<Integer> roomIds, Integer error, String reason) {

            }

            // A loaded stream, no stream and an error map to onInfoReceived or onLayoutReceived,
            // onEmpty and onError respectively in notifyStreamInfo.
            @Override
            public void onStreamLoaded(long roomId, StreamInfo2 streamInfo2) {
                notifyStreamInfo(roomId, false, streamInfo2, null, null);
            }

            @Override
            public void onNoStream(long roomId) {
                notifyStreamInfo(roomId, false, null, null, null);
            }

            @Override
            public void onStreamError(long roomId, Integer error, String reason) {
                notifyStreamInfo(roomId, false, null, error, reason);
            }
        });
        // Pushed room states take the push path, which leaves pendingStatusRequests and the inner
        // callbacks alone. Pushed stream info takes the same path as fetched stream info, so it
        // also clears the pending request and consumes any stored preferred layout.
        roomStatusService.setRoomListener(new RoomPushApi.RoomListener() {
            @Override
            public void onRoomUpdated(long roomId, RoomState roomState) {
                notifyRoomStatus(roomId, false, roomState);
            }

            @Override
            public void onStreamUpdated(long roomId, StreamInfo2 streamInfo2) {
                notifyStreamInfo(roomId, false, streamInfo2, null, null);
            }
        });
    }

    @Override
    public void onLevelChanged(int level) {
        super.onLevelChanged(level);
        // Level 1 clears both stream caches, but only when the data source's level-1 clear count is positive.
        if (1 == level && connectionService.getCharCount() > 0) {
            layoutService.clearCache();
            roomStatusService.clearStreamCache();
        }
    }

    /**
     * One-shot: the list is detached when the next stream result for this room arrives, whether it
     * comes from a cache hit, a fetch or a push.
     */
    public void addLayoutCallback(long roomId, LayoutCallback callback) {
        synchronized (layoutCallbacks) {
            List<LayoutCallback> layoutCallbackList = layoutCallbacks.get((int) roomId);
            if (layoutCallbackList == null) {
                layoutCallbackList = new ArrayList<LayoutCallback>();
                layoutCallbacks.put((int) roomId, layoutCallbackList);
            }
            layoutCallbackList.add(callback);

            int size = layoutCallbacks.size();
            StreamLog.log(RoomStreamManager.class, "外部添加StreamInfo监听 roomId=" + roomId + ",size=" + size);
        }
    }

    /**
     * Unlike the other add methods, the logged size here is the number of callbacks for this room.
     */
    public void addStreamInfoCallback(long roomId, StreamInfoCallback callback) {
        synchronized (streamInfoCallbacks) {
            List<StreamInfoCallback> streamInfoCallbackList = streamInfoCallbacks.get((int) roomId);
            if (streamInfoCallbackList == null) {
                streamInfoCallbackList = new ArrayList<StreamInfoCallback>();
                streamInfoCallbacks.put((int) roomId, streamInfoCallbackList);
            }
            streamInfoCallbackList.add(callback);

            int size = streamInfoCallbackList.size();
            StreamLog.log(RoomStreamManager.class, "内部添加StreamInfo监听 roomId=" + roomId + ",size=" + size);
        }
    }

    /**
     * Does nothing when the room has no list. List.remove drops only the first equal entry, so a
     * callback added twice stays registered once.
     */
    public void removeStreamInfoCallback(long roomId, StreamInfoCallback callback) {
        synchronized (streamInfoCallbacks) {
            List<StreamInfoCallback> streamInfoCallbackList = streamInfoCallbacks.get((int) roomId);
            if (streamInfoCallbackList == null) {
                return;
            }
            streamInfoCallbackList.remove(callback);
        }
    }

    /**
     * Example: with 11 rooms stored, the next call clears all of them and then stores only this
     * room.
     */
    public void markStatusFetched(long roomId) {
        synchronized (lastFetchTimes) {
            if (lastFetchTimes.size() > 10) {
                lastFetchTimes.clear();
            }
            lastFetchTimes.put((int) roomId, System.currentTimeMillis());
        }
    }

    /**
     * Returns 0 for a room that was never marked or was dropped by the clear in markStatusFetched.
     */
    public long getLastFetchTime(long roomId) {
        synchronized (lastFetchTimes) {
            Long lastFetchTime = lastFetchTimes.get((int) roomId);
            return lastFetchTime != null ? lastFetchTime : 0;
        }
    }

    /**
     * forceRefresh skips the cache lookup. Otherwise the stream cache is checked first and the
     * push cache second, with the sync flag passed through. A hit is delivered through
     * notifyStreamInfo with cache set to true. A miss records the room and starts one fetch, and
     * later misses only log until the result clears the pending entry.
     */
    public void requestRoomInfo(long roomId, boolean forceRefresh, int preferLayout, boolean isPushTrigger) {
        StreamInfo2 stream = null;
        if (!forceRefresh) {
            stream = getRoomInfoCached(roomId, true);
        }

        if (stream == null) {
            synchronized (pendingInfoRequests) {
                // Stored even when a fetch is already pending, so the last non -1 layout requested
                // before the result arrives is the one applied.
                if (preferLayout != -1) {
                    preferLayouts.put((int) roomId, preferLayout);
                }

                // roomId is boxed to Long, so indexOf matches by value rather than by identity.
                int i = pendingInfoRequests.indexOf(roomId);
                if (i == -1) {
                    pendingInfoRequests.add(roomId);
                    StreamLog.log(RoomStreamManager.class, "请求流信息 roomId=" + roomId + ", 内部没缓存，重新请求 forceRefresh="
                            + forceRefresh + ",preferLayout=" + preferLayout);


                    layoutService.fetchStream(roomId, preferLayout, isPushTrigger);
                } else {
                    StreamLog.log(RoomStreamManager.class, "请求流信息 roomId=" + roomId
                            + ", 已经在请求中，不用发起新请求 forceRefresh=" + forceRefresh  + ",preferLayout="
                            + preferLayout);
                }
            }
        } else {
            // On a hit the layout is applied directly to the returned object and is not stored in
            // preferLayouts.
            if (preferLayout != -1) {
                stream.switchLayout(preferLayout);
            }
            StreamLog.log(RoomStreamManager.class, "请求流信息 roomId=" + roomId + ", 命中缓存 preferLayout="
                    + preferLayout);

            // notifyStreamInfo also applies any layout left in preferLayouts by an earlier
            // in-flight request, after the switch above.
            notifyStreamInfo(roomId, true, stream, null, null);
        }
    }

    /**
     * Returns a copy so callers cannot change the cached line id array. Returns null when there is
     * no cached info or the array is null or empty.
     */
    public int[] getCachedLayouts(long roomId) {
        StreamInfo2 streamInfo2 = getRoomInfoCached(roomId, false);
        int[] lineIds;
        if (streamInfo2 != null && (lineIds = streamInfo2.getLineIds()) != null && lineIds.length != 0) {
            int[] copy = Arrays.copyOf(lineIds, lineIds.length);
            return copy;
        } else {
            return null;
        }
    }

    /**
     * Like getCachedLayouts: the list is copied, and null stands for missing info or an empty or
     * null list of the given type.
     */
    public List<Integer> getPreferredLayouts(long roomId, int type) {
        StreamInfo2 streamInfo2 = getRoomInfoCached(roomId, false);
        List<Integer> streamType;
        if (streamInfo2 != null && (streamType = streamInfo2.getLayouts(type)) != null && streamType.size() != 0) {
            ArrayList<Integer> arrayList = new ArrayList<Integer>();
            arrayList.addAll(streamType);
            return arrayList;
        } else {
            return null;
        }
    }

    /**
     * Synchronized on the manager. The sync flag reaches only the stream cache; the push manager's
     * cache is the fallback when the stream cache has nothing.
     */
    public synchronized StreamInfo2 getRoomInfoCached(long roomId, boolean sync) {
        StreamInfo2 streamInfo = layoutService.getStreamInfo(roomId, sync);
        if (streamInfo == null) {
            streamInfo = roomStatusService.getStream(roomId);
        }
        return streamInfo;
    }

    @Override
    public void evictLayouts(List<Integer> roomIds) {
        layoutService.removeStreams(roomIds);
    }

    @Override
    public RoomPushApi getStatusService() {
        return roomStatusService;
    }

    @Override
    public int getCacheCapacity() {
        return roomInfoService.getTimeout();
    }


    /**
     * Same dedupe scheme as requestRoomInfo, with pendingStatusRequests and no layout. A cache hit
     * is reported with cache set to true as a non-push result, so both external and inner status
     * callbacks fire.
     */
    public void requestRoomStatus(long roomId, boolean forceRefresh) {
        PooledBuffer info = null;
        if (!forceRefresh) {
            info = getRoomStatus(roomId, true);
        }
        if (info == null) {
            synchronized (pendingStatusRequests) {
                int i = pendingStatusRequests.indexOf(roomId);
                if (i == -1) {
                    pendingStatusRequests.add(roomId);
                    StreamLog.log(RoomStreamManager.class, "requestRoomStatus roomId=" + roomId + " 内部没缓存，重新请求 forceRefresh=" + forceRefresh);


                    roomInfoService.fetchStatus(roomId);
                } else {
                    StreamLog.log(RoomStreamManager.class, "requestRoomStatus roomId=" + roomId + ", 已经在请求中，不用发起新请求 forceRefresh=" + forceRefresh);
                }
            }
        } else {
            StreamLog.log(RoomStreamManager.class, "requestRoomStatus roomId=" + roomId + " 找到缓存");
            notifyRoomInfo(roomId, true, info, null, null, null, false);
        }

    }

    @Override
    public PooledBuffer getRoomStatus(long roomId, boolean sync) {
        return roomInfoService.getRoomInfo(roomId, sync);
    }

    /**
     * Forwards the room ids and the force flag to the room status repository's removeRooms.
     */
    public void refreshLayouts(List<Integer> roomIds, boolean forceRefresh) {
        roomInfoService.removeRooms(roomIds, forceRefresh);
    }

    /**
     * batchKeys.indexOf relies on List.equals, so a listener matches only a key list with the same
     * ids in the same order. The listener is detached under lock and called outside it.
     */
    private void notifyBatch(List<Integer> roomIds, List<PooledBuffer> infos, Integer error, String reason) {
        BatchListener batchListener = null;
        synchronized (batchListeners) {
            int keyIndex = batchKeys.indexOf(roomIds);
            if (keyIndex > -1) {
                batchKeys.remove(keyIndex);
                batchListener = batchListeners.remove(keyIndex);
            }
        }
        if (batchListener != null) {
            // No infos, error or reason gives onCompleted. Null infos with both error fields set
            // gives onFailed. Non-null infos gives onSucceeded. An error with a null reason
            // matches no branch, so the listener is removed without being called.
            if (infos == null && error == null && reason == null) {
                batchListener.onCompleted(roomIds);
            } else if (infos == null && error != null && reason != null) {
                batchListener.onFailed(roomIds, error, reason);
            } else if (infos != null) {
                batchListener.onSucceeded(roomIds, infos);
            }
        }
    }

    /**
     * Delivers one room status result. info carries fetched data, status carries pushed state, and
     * error and reason carry failures. isRoomStatusPush limits delivery to the external callbacks
     * and keeps the pending entry.
     */
    private void notifyRoomInfo(long roomId, boolean cache, final PooledBuffer info, final RoomState status, final Integer error, final String reason, boolean isRoomStatusPush) {
        //计算出外部监听集合个数
        if (isRoomStatusPush) {
            //房间状态推送房间状态回来不做业务处理，通知外部watch进行业务处理
        } else {
            // Clearing the pending entry lets the next requestRoomStatus for this room start a new
            // fetch.
            synchronized (pendingStatusRequests) {
                pendingStatusRequests.remove(roomId);
            }
        }
        int layoutCallbackCount = 0;
        final List<RoomStatusCallback> delegates;
        // The whole list is detached under lock, so each callback fires once, and callbacks added
        // after this point wait for the next result.
        synchronized (roomStatusCallbacks) {
            delegates = roomStatusCallbacks.get((int) roomId);
            roomStatusCallbacks.remove((int) roomId);
        }

        if (delegates != null) {
            layoutCallbackCount = delegates.size();
        }

        if (status != null) {
            byte roomServStatus = status.status;
            StreamLog.log(RoomStreamManager.class, "=======tcp秒看房间状态回调 房间状态请求结果 delegateSize=" + layoutCallbackCount + ",roomId=" + roomId + ", status=" + roomServStatus);
        } else if (info != null) {
            int drawRound = info.version;
            StreamLog.log(RoomStreamManager.class, "=======房间信息请求完毕回调 房间状态请求结果 delegateSize=" + layoutCallbackCount + ",isFromCache=" + cache + ",roomId=" + roomId + ", transientStatus=" + drawRound);

        } else {
            String errotStr = String.valueOf(error);
            StreamLog.log(RoomStreamManager.class, "=======房间信息请求完毕回调 房间状态请求结果 delegateSize=" + layoutCallbackCount + ",roomId=" + roomId + ",errorCode=" + errotStr + ",errorMessage=" + reason);

        }

        final int delegateLocSize = layoutCallbackCount;
        if (delegateLocSize > 0) {
            // Posting at the front of the main queue runs these callbacks ahead of messages
            // already queued. For each callback, a non-null info wins, then an error, and
            // otherwise onEmpty is called.
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < delegateLocSize; i++) {
                        if (info != null) {
                            delegates.get(i).onStatusReceived(roomId, info, status, cache);
                        } else if (error != null) {
                            delegates.get(i).onError(roomId, error, reason);
                        } else {
                            delegates.get(i).onEmpty(roomId);
                        }
                    }
                }
            });
        }
        // Inner callbacks get only fetched or cached results. They are posted to the hub handler
        // even when the count is zero, in which case the loop does nothing.
        if (!isRoomStatusPush) {
            int roomInfoCallbackCount = 0;
            final List<RoomStatusCallback> roomInfoCallbackList;
            synchronized (innerStatusCallbacks) {
                roomInfoCallbackList = innerStatusCallbacks.get((int) roomId);
                innerStatusCallbacks.remove((int) roomId);
            }

            if (roomInfoCallbackList != null) {
                roomInfoCallbackCount += roomInfoCallbackList.size();
            }

            final int locRoomInfoCallbackCount = roomInfoCallbackCount;
            getHub().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < locRoomInfoCallbackCount; j++) {
                        if (info != null) {
                            roomInfoCallbackList.get(j).onStatusReceived(roomId, info, status, cache);
                        } else if (error != null) {
                            roomInfoCallbackList.get(j).onError(roomId, error, reason);
                        } else {
                            roomInfoCallbackList.get(j).onEmpty(roomId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Always passes cache as false and the push flag as true.
     */
    private void notifyRoomStatus(long roomId, boolean cache, RoomState status) {
        notifyRoomInfo(roomId, false, null, status, null, null, true);
    }

    /**
     * Delivers one stream result to internal stream callbacks through the hub handler and to
     * external layout callbacks on the main thread. Both lists are detached so each registration
     * fires once.
     */
    private void notifyStreamInfo(long roomId, boolean cache, final StreamInfo2 stream, final Integer error, final String reason) {
        int streamCallbackCount = 0;

        final List<StreamInfoCallback> streamCallbackList;
        int roomStatusCallbackCount = 0;

        int switchLayout = -1;
        // Example: requestRoomInfo(7, false, 3, false) on a miss stores 3. Here 3 is read and
        // removed, so the arriving stream switches to layout 3 before any callback sees it.
        synchronized (pendingInfoRequests) {
            pendingInfoRequests.remove(roomId);

            Integer layout = preferLayouts.get((int) roomId);
            preferLayouts.remove((int) roomId);
            if (layout != null) {
                switchLayout = layout;
            }
        }

        // Each list is detached under its own lock, one after the other, and never while holding
        // another lock.
        synchronized (streamInfoCallbacks) {
            streamCallbackList = streamInfoCallbacks.get((int) roomId);
            streamInfoCallbacks.remove((int) roomId);
        }
        if (streamCallbackList != null) {
            streamCallbackCount += streamCallbackList.size();
        }

        final List<LayoutCallback> layoutCallbackList;
        synchronized (layoutCallbacks) {
            layoutCallbackList = layoutCallbacks.get((int) roomId);
            layoutCallbacks.remove((int) roomId);
        }
        if (layoutCallbackList != null) {
            roomStatusCallbackCount += layoutCallbackList.size();
        }
        if (stream != null) {
            // The switch is applied on a null stream only if one arrives; with an error or empty
            // result the stored layout is still discarded.
            if (switchLayout != -1) {
                stream.switchLayout(switchLayout);
            }
            int status = stream.getStatus();

            int layout = stream.getLayout();

            int currentProtocol = stream.getCurrentProtocol();
            StreamLog.log(RoomStreamManager.class, "=======流信息请求完毕回调 内部delegateSize=" + streamCallbackCount
                    + ",外部delegateSize=" + roomStatusCallbackCount + ",isFromCache=" + cache + ",roomId=" + roomId + ", status=" + status
                    + ", layout=" + layout + ",protc=" + currentProtocol);
        } else {
            String errotStr = String.valueOf(error);
            StreamLog.log(RoomStreamManager.class, "=======流信息请求完毕回调 内部delegateSize=" + streamCallbackCount + ",外部delegateSize" +
                    "=" + roomStatusCallbackCount + ",roomId=" + roomId + ",errorCode=" + errotStr + ",errorMessage=" + reason);
        }

        final int locStreamCallbackCount = streamCallbackCount;
        if (locStreamCallbackCount > 0) {
            // Internal callbacks get the full StreamInfo2 and run on the hub handler.
            getHub().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < locStreamCallbackCount; i++) {
                        if (stream != null) {
                            streamCallbackList.get(i).onInfoReceived(roomId, stream, cache);
                        } else if (error != null) {
                            streamCallbackList.get(i).onError(roomId, error, reason);
                        } else {
                            streamCallbackList.get(i).onEmpty(roomId);
                        }
                    }
                }
            });
        }

        final int locRoomStatusCallbackCount = roomStatusCallbackCount;
        // Layout callbacks get only the stream's status and current layout, read when the runnable
        // runs, at the front of the main queue. The post happens even when no layout callbacks
        // exist.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (locRoomStatusCallbackCount > 0) {
                    for (int i = 0; i < locRoomStatusCallbackCount; i++) {
                        if (stream != null) {
                            layoutCallbackList.get(i).onLayoutReceived(roomId, stream.getStatus(), stream.getCurrentLayout(), cache);
                        } else if (error != null) {
                            layoutCallbackList.get(i).onError(roomId, error, reason);
                        } else {
                            layoutCallbackList.get(i).onEmpty(roomId);
                        }
                    }
                }
            }
        });
    }
}
