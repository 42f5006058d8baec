/*
 * A view that plays one segment of data T. SvLoopPlayerManager gives it a size, a callback and
 * data, then calls start, and calls play once it is prepared. It controls the view through seek,
 * pause and reset and reads its state, position and duration. getHoldView returns the Android view
 * that is actually placed in a layout.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

import android.view.View;
import android.view.ViewParent;

/**
 * @说明: 短视频段对应的播放视图
 */
public interface SvCCPlayView<T extends Object> {


    void start();

    long getPlayPositionMs();

    String getPlayVideoId();

    boolean isPlaying();

    void seekTo(int msec);

    void play();

    /**
     * SvLoopPlayerManager treats states 2 through 5 as playable.
     */
    int getPlayState();

    void setISvCCPlayCallback(SvCCPlayCallback<T> svCCPlayCallback);

    void setVideoSize(int reSizeMode, int clientWidth, int clientHeight);

    int getPlaySegIndex();

    /**
     * 设置数据
     *
     * @param segIndex
     * @param data
     */
    void setSegmentData(int segIndex, T data);

    View getHoldView();

    void pause();

    void reset();

    ViewParent getParent();

    boolean isVisible();

    void setVisible(boolean visible);

    void setNextViewPreCreated(boolean preCreate);

    void setPlaySeekComplete(boolean seekComplete);

    boolean isPlaySeekComplete();

    /**
     * 获取音视频段总时长
     *
     * @return
     */
    long getSegmentDurationMs();

    long getStartOffsetMs();

    boolean isReleased();

    void setHevcDecode(boolean isHevc);
}
