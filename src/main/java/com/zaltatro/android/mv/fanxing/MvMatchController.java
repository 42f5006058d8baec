package com.zaltatro.android.mv.fanxing;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;

/**
 * Lifecycle of one tracked song: start watching and matching, recheck on timeout, release once.
 */
public interface MvMatchController {
    /**
     * 开始定时检测应用是否在后台
     */
    void startWatch();

    /**
     * 开始歌名匹配操作
     * @param queryEntity 待匹配的歌名信息
     */
    void startMatch(FanxingQueryEntity queryEntity);

    /**
     * 匹配状态确定之后
     */
    void onMatchValidated(boolean success);

    /**
     * 检测超时情况
     */
    void checkTimeout();

    /**
     * The page left the front: pending rechecks of the room stop until checkTimeout runs again.
     */
    void pause();

    /**
     * 释放资源
     */
    void release();

    /** The MV page went full screen; a controller with nothing on screen ignores it. */
    default void onEnterFullScreen() {
    }

    /** The MV page left full screen. */
    default void onExitFullScreen() {
    }
}
