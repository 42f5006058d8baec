package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

import com.zaltatro.svplayer.api.IKuPlayerListener;
import com.zaltatro.svplayer.api.IKuPlayerView;

/**
 *  分段播放自定义回调
 */
public interface SvPlayCallback extends PlayingQuery, IKuPlayerListener, IKuPlayerView.ISurfaceUpdateListener {
    /**
     * 播放分段切换
     * @param oldInfo 老分段信息
     * @param newInfo 新分段信息
     * @param oldSegment 老段落位置
     * @param newSegment 新段落位置
     */
    void onSegmentChanged(SvSourceInfo oldInfo, SvSourceInfo newInfo, int oldSegment, int newSegment);

    /**
     * KuPlayer播放器在播放前
     * @param sourceInfo 播放信息
     * @param fromSeek 是否来自seek
     */
    void onBeforeStartPlay(SvSourceInfo sourceInfo, boolean fromSeek);

    /**
     * 播放器开始准备之前
     * @param playSegementIndex 分段数组中落位
     * @param isPreCreate 是否为预创建
     * @return true可继续准备，false不能继续准备
     */
    boolean beforePrepare(int playSegementIndex, boolean isPreCreate);
}
