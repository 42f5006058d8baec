package com.zaltatro.fanxing.allinone.base.fastream.render;

import android.os.Message;
import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RenderTarget;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ScaleParams;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats;

/**
 * 播放器接口
 */
public interface PlayerApi {

    /**
     * 添加播放器事件监听器
     *
     * @param listener 播放器事件监听器
     */
    void addEventListener(EventListener listener);

    /**
     * 添加播放器状态监听器
     *
     * @param listener 播放器状态监听器
     */
    void addStateListener(StateListener listener);

    /**
     * 设置渲染监听器，用于播放过程中的各种事件回调
     *
     * @param listener 渲染监听器
     */
    void setRenderListener(RenderListener listener);

    /**
     * 设置视频流和音频流
     *
     * @param entityId 实体ID
     * @param params   流参数
     */
    void setSourceFor(int entityId, StreamStats params);

    /**
     * 设置播放器降级流地址
     *
     * @param entityId 实体ID
     * @param params   流参数
     */
    void setFallbackSourceFor(int entityId, StreamStats params);

    /**
     * Unlike setSurfaceFor, this returns nothing, so a caller cannot tell whether the update took
     * effect and should not rely on it to replace a surface that was never set.
     */
    void updateSurfaceFor(int entityId, Surface surface, int width, int height);

    /**
     * 设置播放器渲染视图
     *
     * @param entityId      实体ID
     * @param surface       渲染视图
     * @param videoWidth    视频宽度
     * @param videoHeight   视频高度
     * @return 是否设置成功
     */
    boolean setSurfaceFor(int entityId, Surface surface, int videoWidth, int videoHeight);

    /**
     * 设置播放器渲染缓存
     *
     * @param entityId 实体ID
     * @param bufRate  渲染缓存
     */
    void setBufferFor(int entityId, int bufRate);

    /**
     * 开始播放媒体流
     *
     * @param entityId 实体ID
     */
    void startFor(int entityId);

    /**
     * Takes the same ScaleParams that carry base scale, current scale, target width, target height
     * and a keep-aspect flag; the parameter must be non-null.
     */
    void setStreamParamsFor(int entityId, ScaleParams params);

    /**
     * 停止播放媒体流
     *
     * @param entityId 实体ID
     */
    void stopFor(int entityId);

    /**
     * 重置播放器状态
     *
     * @param entityId 实体ID
     */
    void reset(int entityId);

    /**
     * 查询渲染帧率
     *
     * @param duration 查询间隔时间
     * @return 渲染帧率
     */
    int queryState(long duration);

    /**
     * 查询播放流含有音频还是视频
     *
     * @param entityId         实体ID
     * @param queryPlayerState 是否在播放完毕状态与空闲状态下查询
     * @return 含有音频还是视频
     */
    int queryAudioMode(long entityId, boolean queryPlayerState);

    /**
     * 查询视流的分辨率
     *
     * @param entityId 实体ID
     * @return 视流的分辨率
     */
    int[] getVideoSize(int entityId);

    /**
     * 获取渲染时长
     *
     * @param entityId 实体ID
     * @return 渲染时长
     */
    long getRenderTime(int entityId);

    /**
     * 查询渲染视图的宽度
     *
     * @param entityId 实体ID
     * @return 渲染视图宽度
     */
    int getRenderedWidth(int entityId);

    /**
     * 查询渲染视图的高度
     *
     * @param entityId 实体ID
     * @return 渲染视图高度
     */
    int getRenderedHeight(int entityId);

    /**
     * 查询渲染视图信息
     *
     * @param entityId 实体ID
     * @return 渲染视图信息
     */
    RenderTarget getSurfaceInfo(int entityId);

    /**
     * 查询播放器状态
     *
     * @param entityId 实体ID
     * @return 播放器状态
     */
    int getState(int entityId);

    /**
     * 查询播放流媒体的流ID
     *
     * @param entityId 实体ID
     * @return 媒体流Id
     */
    String getStreamId(int entityId);

    /**
     * 查询播放流媒体的直播间ID
     *
     * @param entityId 实体ID
     * @return 直播间Id
     */
    long getRoomIdFor(int entityId);

    /**
     * 查询播放器状态
     *
     * @param entityId 实体ID
     * @param key      键
     * @return 数据值
     */
    String getParam(int entityId, String key);

    /**
     * 查询推流ID
     *
     * @param entityId 实体ID
     * @return 推流Id
     */
    String getPushStreamId(int entityId);

    /**
     * 获取平台
     *
     * @param entityId 实体ID
     * @return 平台
     */
    String getPlatform(int entityId);

    /**
     * 获取帧率
     *
     * @param entityId 实体ID
     * @return 帧率
     */
    String getFps(int entityId);

    /**
     * 链接缓冲区查询帧率
     *
     * @param entityId 实体ID
     * @return 是否查询成功
     */
    boolean isPrepared(int entityId);

    /**
     * 器是否开始播放
     *
     * @param entityId 实体ID
     * @return 是否开始播放
     */
    boolean isStarted(int entityId);

    /**
     * 查询视流是否有视频
     *
     * @param entityId 实体ID
     * @return 视流是否有视频
     */
    boolean hasVideo(int entityId);

    /**
     * 查询视流是否有音频
     *
     * @param entityId 实体ID
     * @return 视流是否有音频
     */
    boolean hasAudio(int entityId);

    /**
     * 获取循环标识
     *
     * @param entityId 实体ID
     * @return 循环标识是否开启
     */
    boolean isLooping(int entityId);

    /**
     * 设置播放流媒体
     *
     * @param entityId 实体ID
     * @param isAudio  是否音频
     */
    void setAudioFor(int entityId, boolean isAudio);

    /**
     * 设置播放流媒体直播间
     *
     * @param entityId 实体ID
     * @param roomId   直播间Id
     */
    void notifyUpdate(int entityId, long roomId, int userId);

    /**
     * 设置音量
     *
     * @param entityId 实体ID
     * @param volume   音量
     */
    void setVolume(int entityId, int volume);

    /**
     * 设置是否静音播放，但不影响音量数据
     *
     * @param entityId  实体ID
     * @param isReverse 是否静音
     */
    void setMuteFor(int entityId, boolean isReverse);

    /**
     * 设置静音播放，但不影响音量数据
     *
     * @param entityId         实体ID
     * @param isLogicMuteForce 是否强制静音
     */
    void setQuietFor(int entityId, boolean isLogicMuteForce);

    /**
     * 设置解码模式
     *
     * @param entityId       实体ID
     * @param isHwdecode     是否硬解
     * @param isHWTextureRGB 是否OpenGl RGB纹理
     */
    void setMode(int entityId, boolean isHwdecode, boolean isHWTextureRGB);

    /**
     * 注销播放器，释放其占用的资源
     */
    void release();

    /**
     * Every callback here carries the entity ID as a long, while the methods above take an int.
     * When matching a callback to an entity, widen the int instead of narrowing the long.
     */
    interface EventListener {

        /**
         * 流媒体基本流信息
         *
         * @param entityId       实体ID
         * @param streamId       流Id
         * @param params         播放参数
         * @param hasFallback    是否有降级流
         */
        void onStreamInfo(long entityId, int streamId, PlayerConfig params, boolean hasFallback);

        /**
         * 接收到事件消息
         *
         * @param entityId  实体ID
         * @param msg       事件消息
         * @param session   标记
         * @param streamId  流Id
         * @param unknown   未知事件的参数
         */
        void onEvent(long entityId, int msg, int session, int streamId, Object unknown);

        /**
         * 视频大小改变
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         */
        void onSizeChanged(long entityId, int streamId);

        /**
         * 暂停
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         * @param needClear 是否清除
         */
        void onPause(long entityId, int streamId, int needClear);

        /**
         * 第一帧音频/视频解码完成
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         */
        void onStart(long entityId, int streamId);

        /**
         * 关键帧
         *
         * @param entityId      实体ID
         * @param streamId      流Id
         */
        void onDelay(long entityId, int streamId, int dts, int duration);

        /**
         * 渲染关键帧
         *
         * @param entityId      实体ID
         * @param streamId      流Id
         * @param streamInfo    流信息
         * @param isTimeout     是否超时
         */
        void onFrameDrop(long entityId, int streamId, int streamInfo, int isTimeout);

        /**
         * 恢复正常
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         */
        void onRecover(long entityId, int streamId);

        /**
         * 停止
         *
         * @param entityId   实体ID
         * @param streamId   流Id
         * @param isTimMout  是否超时退出
         * @param result     结果
         */
        void onStop(long entityId, int streamId, int isTimMout, int result);

        /**
         * 流数据被释放
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         */
        void onRelease(long entityId, int streamId);
    }

    /**
     * Registered through setRenderListener, not through an add method like the other two listener
     * types. As in EventListener, the entity ID arrives as a long.
     */
    interface RenderListener {

        /**
         * 播放器渲染缓冲区准备完成
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         */
        void onPrepared(long entityId, int streamId);

        /**
         * 播放器首帧渲染完成
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         */
        void onRendered(long entityId, int streamId);

        /**
         * 视流渲染出错
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         * @param result    结果
         */
        void onError(long entityId, int streamId, int result);

        /**
         * 渲染器状态改变
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         */
        void onStateChanged(long entityId, int streamId);

        /**
         * 渲染器信息
         *
         * @param entityId    实体ID
         * @param msg         信息
         * @param width       分辨率
         * @param height      分辨率
         */
        void onInfo(long entityId, int msg, int width, int height);

        /**
         * 渲染出错
         *
         * @param entityId    实体ID
         * @param msg         事件
         * @param seqNum      序列号
         * @param streamId    流Id
         * @param unknown     未知参数
         */
        void onMessage(long entityId, int msg, int seqNum, int streamId, Object unknown);

        /**
         * seek完成
         *
         * @param entityId    实体ID
         * @param streamId    流Id
         * @param result      结果
         * @param msg         消息
         */
        void onSeekComplete(long entityId, int streamId, int result, int msg);

        /**
         * 渲染状态改变
         *
         * @param entityId  实体ID
         * @param streamId  流Id
         * @param width     分辨率
         */

        void onLayoutChanged(long entityId, int streamId, int width);

        /**
         * 更新缓冲区
         *
         * @param entityId    实体ID
         * @param streamId    流Id
         * @param buffering   缓冲区大小
         * @param cacheTime   缓冲区时间
         * @param renderTime  渲染时间
         */
        void onBufferUpdate(long entityId, int streamId, int buffering, int cacheTime, int renderTime);

        /**
         * 播放完当前播放流
         *
         * @param entityId    实体ID
         * @param streamId    流Id
         */
        void onCompletion(long entityId, int streamId);

        /**
         * 播放完当前播放流
         *
         * @param entityId    实体ID
         * @param streamId    流Id
         * @param isLooping   是否循环
         * @param position    循环位置
         */
        void onRenderFinish(long entityId, int streamId, int isLooping, int position);
    }

    /**
     * Added through addStateListener, so one listener may watch several entities.
     */
    interface StateListener {

        /**
         * No entity ID is passed, so a listener shared by several entities cannot tell which one
         * changed state.
         */
        void onStateChange(int state);

        /**
         * Unlike the other callbacks in this file, the entity ID here is an int.
         */
        void onTimeout(int entityId);
    }

    interface MessageHandler {

        /**
         * Returns a Message instead of consuming the one passed in; the second argument is a long,
         * not an int.
         */
        Message handleMessage(int what, long msg, Message message);
    }
}
