/*
 * Declares what a short video component offers the player. This covers playback control such as
 * seeking, looping, muting and loading a url, plus loading and control visibility, access to the
 * video list and current index, and per-video state and segment updates. It also covers play
 * result and record reporting, and release. isVideoShowing is the only method with a default body,
 * built on getCurrentVideo.
 */
package com.zaltatro.android.app.player.domain.func.equalizer;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.entity.SVPlayRecordEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;

import java.util.List;

import rx.Observable;

/**
 * 短视频组件的能力和方法
 */
public interface SvPlayerController {

    PlayerFragment getPlayerFragment();

    void setPrepared(boolean isPrepared);

    int[] getDimensions(long videoId);

    void showLoading();

    void hideLoading();

    void playNext();

    void setLooping(boolean loop);

    void seekTo(int time);

    void setTitle(String text);

    void setMuted(boolean muted);

    long getCurrentPosition();

    void setControlsVisible(boolean visible, boolean animationEnabled);

    String getCurrentId();

    boolean isPlaying();

    boolean isFullScreen();

    void refresh();

    void resetPlayer();

    void loadUrl(String url);

    void onPlayResult(boolean success, int errorCode);

    void saveRecord(boolean success, int errorCode, SVPlayRecordEntity svPlayRecordEntity);

    void stopPlayback();

    void release();

    SvCCVideo getCurrentVideo();

    SvCCVideo getVideoAt(int index);

    List<SvCCVideo> getVideoList();

    SvVideoInfoEntity.DataBean getVideoInfo();

    void updateState(int index, boolean videoOwner);

    void updateSegment(int index, boolean trail, SvCCSegmentVideoInfo info);

    int getIndex();

   <T> Observable<Integer> requestProgress(int currentIndex,
                                            int page);

    /** Whether a video of the list stands on screen (the pager is on one of its videos). */
    default boolean isVideoShowing() {
        // An implementation only has to return null from getCurrentVideo when no video is on
        // screen for this to report false.
        return getCurrentVideo() != null;
    }

}
