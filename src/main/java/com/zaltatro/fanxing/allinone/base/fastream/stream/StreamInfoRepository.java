package com.zaltatro.fanxing.allinone.base.fastream.stream;

import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

import java.util.List;

/**
 * 流信息缓存接口
 */
public interface StreamInfoRepository {

    /**
     * 获取所有全部列表
     */
    void fetchStreams();

    /**
     * 注册流信息请求的监听器
     */
    void addListener(StreamInfoListener listener);

    /**
     * 获取缓存的流信息
     * @param roomId 直播间号
     * @param skipExpire 是否跳过过期信息
     */
    StreamInfo2 getStreamInfo(long roomId, boolean skipExpire);

    /**
     * 刷新流
     * @param roomId 房间号
     * @param preferLayout 流地址类型
     * @param retry true：异常时重试, false:异常时不重试
     */
    void fetchStream(long roomId, int preferLayout, boolean retry);

    /**
     * 删除流地址缓存
     * @param roomIds 房间号列表
     */
    void removeStreams(List<Integer> roomIds);

    /**
     * 清除缓存
     */
    void clearCache();

    /**
     * Single requests with retry enabled produce no callback until retrying stops. Then exactly
     * one of onStreamLoaded, onNoStream or onStreamError arrives. Network errors arrive as
     * onNoStream. onStreamsLoaded fires even with an empty list, and the streams passed have
     * already been cached.
     */
    interface StreamInfoListener {

        /**
         * 单个流信息，加载完毕
         *
         * @param roomId 房间号
         * @param stream 直播流地址
         */
        void onStreamLoaded(long roomId, StreamInfo2 stream);

        /**
         * 单个流信息，加载失败返回
         *
         * @param roomId 房间号
         * @param errorCode 网络请求错误码
         * @param errorMsg 错误说明
         */
        void onStreamError(long roomId, Integer errorCode, String errorMsg);

        /**
         * 单个流信息，未获取到可用的流信息
         * @param roomId 房间号
         */
        void onNoStream(long roomId);

        /**
         * 批量请求流信息完毕
         *
         * @param roomIds 房间号列表
         * @param streams 批量获取的直播流地址
         */
        void onStreamsLoaded(List<Integer> roomIds, List<StreamInfo2> streams);

        /**
         * 批量请求流信息，加载失败返回
         *
         * @param roomIds 房间号列表
         * @param errorCode 网络请求错误码
         * @param errorMsg 错误说明
         */
        void onStreamsError(List<Integer> roomIds, Integer errorCode, String errorMsg);

        /**
         * 删除流缓存信息
         *
         * @param roomIds 删除的房间号列表
         */
        void onStreamsRemoved(List<Integer> roomIds);
    }
}
