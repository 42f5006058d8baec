package com.zaltatro.android.app.player.shortvideo.ccplayview;

/**
 * @说明:  扩展的播放回调接口
 */
public interface ExtendedPlayCallback<T> extends SvCCPlayCallback<T> {

}
