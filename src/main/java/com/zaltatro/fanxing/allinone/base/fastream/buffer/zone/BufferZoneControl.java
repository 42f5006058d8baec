/*
 * Declares the control surface of a per-zone buffer controller: start with a stream URL, stop,
 * reset, pause, resume and activity recording. It also declares a listener that receives the
 * zone's new ScaleParams.
 */
package com.zaltatro.fanxing.allinone.base.fastream.buffer.zone;

import com.zaltatro.fanxing.allinone.base.fastream.entity.ScaleParams;

/**
 * 缓冲区调控
 */
public interface BufferZoneControl {

    interface StrategyListener {

        /**
         * Receives the zone id the controller was built with and the parameter set it has just
         * switched to.
         */
        void onStrategyChanged(int zoneId, ScaleParams params);

    }

    /**
     * 启动
     */
    void start(String url);

    /**
     * 停止
     */
    void stop();

    /**
     * 发出已停止通知
     */
    void notifyStopped();

    /**
     * 清理资源
     */
    void reset();

    /**
     * 记录活动
     */
    void recordActivity();

    /**
     * 暂停
     */
    void pause();

    /**
     * 恢复
     */
    void resume();

}
