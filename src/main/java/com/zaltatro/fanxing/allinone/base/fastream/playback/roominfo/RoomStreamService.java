/*
 * Declares the room info service that RoomStreamManager implements: per-room callback
 * registration, request methods that answer through those callbacks, cache lookups and eviction,
 * and the four callback contracts used to deliver results.
 */
package com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PooledBuffer;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RoomState;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.roompush.RoomPushApi;

import java.util.List;

/**
 * 房间信息服务接口，提供了房间相关的信息
 */
public interface RoomStreamService {
    List<Integer> getPreferredLayouts(long roomId, int layoutType);

    void markStatusFetched(long roomId);

    void addLayoutCallback(long roomId, LayoutCallback callback);

    void addInnerStatusCallback(long roomId, RoomStatusCallback callback);

    void addStreamInfoCallback(long roomId, StreamInfoCallback callback);

    /**
     * Answers through callbacks added with addStreamInfoCallback or addLayoutCallback for the same
     * room; a preferLayout of -1 means no layout switch.
     */
    void requestRoomInfo(long roomId, boolean forceRefresh, int preferLayout, boolean isPushTrigger);

    void evictLayouts(List<Integer> roomIds);

    RoomPushApi getStatusService();

    PooledBuffer getRoomStatus(long roomId, boolean fromCache);

    int[] getCachedLayouts(long roomId);

    long getLastFetchTime(long roomId);

    void addRoomStatusCallback(long roomId, RoomStatusCallback callback);

    void removeStreamInfoCallback(long roomId, StreamInfoCallback callback);

    void requestRoomStatus(long roomId, boolean forceRefresh);

    int getCacheCapacity();

    void refreshLayouts(List<Integer> roomIds, boolean forceRefresh);

    /**
     * RoomStreamManager calls onCompleted when a batch result has no infos, error or reason,
     * onFailed when infos is null and both error fields are set, and onSucceeded whenever infos is
     * non-null.
     */
    public interface BatchListener {
        void onCompleted(List<Integer> roomIds);

        void onFailed(List<Integer> roomIds, Integer errorCode, String errorMessage);

        void onSucceeded(List<Integer> roomIds, List<PooledBuffer> infos);
    }

    public interface LayoutCallback {
        void onEmpty(long roomId);

        /**
         * RoomStreamManager passes the stream's status as sourceType, its current layout as
         * streamType and its from-cache flag as includeExtra.
         */
        void onLayoutReceived(long roomId, int sourceType, int streamType, boolean includeExtra);

        void onError(long roomId, Integer errorCode, String errorMessage);
    }

    public interface RoomStatusCallback {
        void onEmpty(long roomId);

        /**
         * RoomStreamManager passes its from-cache flag as includeExtra; status is set only for
         * pushed states and info only for fetched ones.
         */
        void onStatusReceived(long roomId, PooledBuffer info, RoomState status, boolean includeExtra);

        void onError(long roomId, Integer errorCode, String errorMessage);
    }

    /**
     * 流信息回调接口
     */
    public interface StreamInfoCallback {
        void onEmpty(long roomId);

        void onInfoReceived(long roomId, StreamInfo2 info, boolean fromCache);

        void onError(long roomId, Integer errorCode, String errorMessage);
    }
}
