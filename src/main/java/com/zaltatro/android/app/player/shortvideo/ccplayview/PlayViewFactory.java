/*
 * Supplies a new SvCCPlayView; SvLoopPlayerManager implements it by adding a wrapper view to
 * itself.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

/**
 * @说明:  创建承载视频播放的view
 */
public interface PlayViewFactory<T> {
    SvCCPlayView<T> createPlayView();

}
