/*
 * Single callback with no arguments and no result.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

public interface ActionListener {
    /**
     * 回调
     */
    void onAction();
}
