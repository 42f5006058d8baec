package com.zaltatro.common.playback.position;

/**
 * 位置回调
 */
public interface PositionCallback {
    /**
     * 过滤
     *
     * @param albumId 专辑ID
     * @return true：接收，进行回调；false：不接收，不进行回调
     */
    boolean accepts(String albumId);

    /**
     * 位置回调
     *
     * @param key Record唯一key
     * @param position 当前播放位置
     */
    void onPositionChanged(String key, long position);
}
