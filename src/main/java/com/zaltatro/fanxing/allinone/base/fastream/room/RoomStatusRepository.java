package com.zaltatro.fanxing.allinone.base.fastream.room;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PooledBuffer;

import java.util.List;

/**
 * 直播间状态仓库接口
 */
public interface RoomStatusRepository {

    /**
     * 添加直播间状态更新监听
     */
    void bindCache(RoomStatusListener listener);

    /**
     * 加载直播间状态
     */
    void refresh();

    /**
     * 获取直播间状态超时时长
     */
    int getTimeout();

    /**
     * 发起直播间状态请求
     */
    void fetchStatus(long roomId);

    /**
     * 删除指定房间号状态信息
     */
    void removeRooms(List<Integer> roomIds, boolean skipExpire);

    /**
     * 获取缓存直播间状态
     */
    PooledBuffer getRoomInfo(long roomId, boolean skipExpire);

    /**
     * RoomStatusCache calls these in registration order. onRoomLoaded fires before the room is
     * written to the cache. Code -1 with "parse error" means the response arrived but could not be
     * parsed. onRoomsLoaded gets only the rooms that parsed.
     */
    interface RoomStatusListener {

        /**
         * 删除房间状态后的回调
         */
        void onRoomsExpired(List<Integer> roomId);

        /**
         * 单个直播间异步加载完成
         *
         * @param roomId 直播间ID
         * @param room 直播间状态信息
         */
        void onRoomLoaded(long roomId, PooledBuffer room);

        /**
         * 批量查询异步加载完成
         *
         * @param roomIds 批量查询的房间ID
         * @param rooms 查询到满足条件的房间ID状态信息
         */
        void onRoomsLoaded(List<Integer> roomIds, List<PooledBuffer> rooms);

        /**
         * 单个查询加载错误
         *
         * @param roomId 直播间ID
         * @param errorCode 错误码
         * @param errorMsg 错误描述
         */
        void onRoomError(long roomId, Integer errorCode, String errorMsg);

        /**
         * 批量查询加载错误
         *
         * @param roomIds 批量查询加载的房间ID列表
         * @param errorCode 错误码
         * @param errorMsg 错误描述
         */
        void onRoomsError(List<Integer> roomIds, Integer errorCode, String errorMsg);

        /**
         * 直播间状态超时
         *
         * @param roomId 直播间ID
         */
        void onTimeout(long roomId);

    }
}
