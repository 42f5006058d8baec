package com.zaltatro.android.app.player.shortvideo.ccplayview;

/**
 * Receives a measured width and height, width first.
 */
public interface SizeListener {
    /**
     * 获取到尺寸
     *
     * @param width
     * @param height
     */
    void onSizeMeasured(int width, int height);
}
