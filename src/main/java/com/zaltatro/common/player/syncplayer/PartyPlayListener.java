package com.zaltatro.common.player.syncplayer;

/**
 * 播放状态监听接口
 */
public interface PartyPlayListener {
    
    /**
     * 播放器准备完成回调
     */
    void onPrepared();
    
    /**
     * 状态变化回调
     *
     * @param state 播放状态
     * @param stateExtra 状态额外信息
     */
    void onStateChanged(int state, int stateExtra);
    
    /**
     * 错误回调
     * @param what 错误类型
     * @param extra 额外错误信息
     * @param message 错误描述
     */
    void onError(int what, int extra, String message);
    
    /**
     * 播放结束回调
     */
    void onPlayEnd();
}
