package com.zaltatro.fanxing.allinone.base.fastream.agent.stream;

import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.entity.RenderTarget;

/**
 * 拉流播放器的接口
 */
public interface LiveStream {

    /**
     * 释放播放器
     */
    void release();

    /**
     * 获取播放器对应的房间号。调用 {@link #preStartPlay2(long, int)} 方法时，会设置对应的房间号
     *
     * @return roomId
     */
    long getRoomId();

    /**
     * 获取播放器对应的实体 ID
     *
     * @return entity ID
     */
    @SuppressWarnings("unused")
    int getEntityId();

    /**
     * 绑定 surface
     *
     * @param surface       Surface
     * @param surfaceWidth  拉流view的宽
     * @param surfaceHeight 拉流view的高
     * @return 是否绑定成功
     */
    boolean setSurface(Surface surface, int surfaceWidth, int surfaceHeight);

    /**
     * 更新 surface 的宽高
     *
     * @param surface surface 对象
     * @param width   宽
     * @param height  高
     */
    void onSurfaceChanged(Surface surface, int width, int height);


    /**
     * 索要一条特定房间的流
     *
     * @param roomId       roomId
     * @param preferLayout 偏好的布局
     */
    void preStartPlay2(long roomId, int preferLayout);

    /**
     * 断开或结束流
     *
     * @param delay   是否延迟
     * @param destroy 是否销毁
     */
    void delayStopDetachStream2(boolean delay, boolean destroy);

    /**
     * 清除当前流的销毁标记
     *
     * @return 是否清除成功
     */
    boolean clearDestroyDetachStream2();

    /**
     * 结束当前流
     */
    void stopPlay2();

    /**
     * 设置音画模式
     */
    void setAVMode2(int avMode);

    /**
     * 设置声音模式
     */
    void setSoundMode2(int afq);


    /**
     * 静音
     */
    void setMuted(boolean muted);

    /**
     * 设置自动播放
     */
    void setAutoPlay(boolean audio);

    /**
     * 播放器是否有视频正在播放。
     *
     * @return boolean
     */
    @SuppressWarnings("unused")
    boolean isActive();

    /**
     * 获取播放器状态。
     *
     * @return int
     */
    @SuppressWarnings("unused")
    int getState();

    /**
     * 播放器当前的流类型。
     *
     * @return int
     */
    @SuppressWarnings("unused")
    int getStreamType();

    /**
     * 播放器当前的画面状态。
     *
     * @return RenderTarget
     */
    @SuppressWarnings("unused")
    RenderTarget getStreamInfo();

}
