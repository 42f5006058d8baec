package com.zaltatro.fanxing.allinone.base.fastream.core.render.player;

import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.entity.PlayerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RenderTarget;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ScaleParams;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamStats;

/**
 * Controls one player entity. In the shown implementation, callbacks are dropped while the state
 * is 0 or 3.
 */
public interface PlayerControllerApi {

    /**
     * Set this before any playback starts, because the shown implementation calls the callback
     * from engine events without a null check.
     */
    void setEventListener(PlayerCallback callback);

    /**
     * Required once frames render with a known size. The shown implementation asks it for the
     * current layout on every rendered frame with positive width and height.
     */
    void setLayoutResolver(LayoutResolver resolver);

    /**
     * 获取实体ID
     *
     * @return 实体ID
     */
    int getEntityId();

    /**
     * 获取直播间ID
     *
     * @return 直播间ID
     */
    long getRoomId();

    /**
     * 设置直播间ID
     *
     * @param roomId 直播间ID
     */
    void setRoomId(long roomId);

    /**
     * 获取状态
     *
     * @return 状态
     */
    int getState();

    /**
     * 停止播放并断开链接流
     */
    void reset();

    /**
     * 是否正在播放
     *
     * @return 是否正在播放
     */
    boolean isPlaying();

    /**
     * 恢复默认渲染重置对象
     */
    void resetRenderTime();

    /**
     * 获取上一次播放时间时间
     *
     * @return 上一次播放时间时间
     */
    long getLastRenderTime();

    /**
     * 是否自动播放
     *
     * @return 播放参数
     */
    boolean isAutoPlay();

    /**
     * 设置是否静音
     *
     * @param quiet 是否静音
     */
    void setMuted(boolean quiet);

    /**
     * 释放OpenGl
     */
    void releaseSurface();

    /**
     * 设置播放参数
     *
     * @param params 播放参数
     */
    void playDataSource(PlayerConfig params, boolean isLogicMute);

    /**
     * 设置播放器渲染视图
     *
     * @param surface     渲染纹理
     * @param videoWidth  分辨率
     * @param videoHeight 分辨率
     * @return 是否成功
     */
    boolean setSurface(Surface surface, int videoWidth, int videoHeight);

    /**
     * 更新OpenGl纹理
     *
     * @param surface 渲染纹理
     * @param width   分辨率
     * @param height  分辨率
     */
    void updateSurface(Surface surface, int width, int height);

    /**
     * 查询视流的分辨率
     *
     * @return 视流的分辨率
     */
    int getVideoWidth();

    /**
     * 查询视流的分辨率
     *
     * @return 视流的分辨率
     */
    int getVideoHeight();

    /**
     * 获取渲染视图信息
     *
     * @return 渲染视图信息
     */
    RenderTarget getSurfaceInfo();

    /**
     * 设置播放流地址
     *
     * @param params 播放流地址
     */
    void setDataSource(StreamStats params);

    /**
     * 设置降级流地址
     *
     * @param params 降级流地址
     */
    void setFallbackSource(StreamStats params);

    /**
     * 设置缓冲区
     *
     * @param bufRate 缓冲区
     */
    void setBufferLimit(int bufRate);

    /**
     * 设置缓冲区
     *
     * @param params 缓冲区
     */
    void setStreamParams(ScaleParams params);

    /**
     * 设置播放模式
     *
     * @param playMode 播放模式
     */
    void setPlayMode(int playMode);

    /**
     * 获取推流ID
     *
     * @return 推流ID
     */
    String getPushStreamId();

    /**
     * 获取平台
     *
     * @return 平台
     */
    String getPlatform();

    /**
     * 获取帧率
     *
     * @return 帧率
     */
    String getFps();

    /**
     * 获取比特率
     *
     * @return 比特率
     */
    String getVideoBitrate();

    /**
     * 设置声音模式
     *
     * @param soundMode 声音模式
     */
    void setSoundMode(int soundMode);

    /**
     * 跳转到指定渲染队列
     *
     * @param queueIndex 渲染队列索引
     */
    void seek(int queueIndex);

    /**
     * 是否静音播放，但不影响音量数据
     *
     * @return 是否静音播放
     */
    boolean isAudioEnabled();

    /**
     * 设置是否静音播放，但不影响音量数据
     *
     * @param audioEnabled 是否静音播放
     */
    void setAudioEnabled(boolean audioEnabled);

    /**
     * 查询播放流指定参数
     *
     * @param key 参数key
     * @return 参数值
     */
    String queryStreamParam(String key);

    int[] getTrackInfo();

    void setDelay(int millSec);

    /**
     * The value is only stored. It is copied into the config's retryLimit on the next
     * playDataSource call, so it does not affect a stream that is already playing.
     */
    void setLatency(int retryTimes);

    /**
     * In the shown implementation this marks a completion as pending, so the next completion event
     * from the engine is not reported.
     */
    void prepare(PlayerConfig params);

    void flushBuffer();

    /**
     * Unlike reset, this releases the engine, not just its playback.
     */
    void stop();

    void setQuietMode(boolean quiet);

    /**
     * Not called while the controller state is 0 or 3.
     */
    interface PlayerCallback {

        void onInfo(int entityId, int msg, int width, Object data);

        void onError(int entityId, int err, int extra);

        void onPrepared(int entityId, int msg, int timestamp);

        void onRendered(int entityId, int gap);

        void onCompletion(int entityId);

        void onRenderFinish(int entityId);

        /**
         * Layout 2 means the video is taller than wide, and 1 means it is wider than tall or
         * square.
         */
        void onLayoutChanged(int entityId, int oldLayout, int newLayout);
    }

    interface LayoutResolver {

        /**
         * Must return the same numbering as onLayoutChanged, 1 or 2. Any other value differs from
         * every computed layout, so onLayoutChanged would fire on every rendered frame.
         */
        int resolveLayout(int entityId);
    }
}
