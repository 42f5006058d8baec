/*
 * Extends VideoFrame and forwards its playback events to an optional Callback. After each
 * superclass handler runs, play, pause, stop, zoom and full-screen become onPlay, onStop and
 * onStateChange calls, and onStateChange carries a fixed text label. Every call passes the current
 * VideoBean from getVideo, which is null while there is no videoHolder. Nothing is sent until
 * setCallback supplies a callback.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.VideoFrame;
import com.zaltatro.common.utils.DebugLog;

public class VideoCommentFrame extends VideoFrame {

    protected Callback callback;

    public VideoCommentFrame(DelegateFragment f, int h, int w) {
        super(f, h, w);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onPlayStateChanged(boolean autoplayNext) {
        super.onPlayStateChanged(autoplayNext);
        // A true flag reports a state label and onPlay, and false reports only onStop.
        if (autoplayNext) {
            notifyState("播放");
            notifyPlay();
        } else {
            notifyStop();
        }
    }

    @Override
    public void onZoom() {
        super.onZoom();
        notifyState("缩放");
    }

    @Override
    public void onFullScreen() {
        super.onFullScreen();
        notifyState("全屏");
    }

    @Override
    public void onResumePlay() {
        super.onResumePlay();
        notifyPlay();
    }

    @Override
    public void onPausePlay() {
        super.onPausePlay();
        notifyState("暂停");
        notifyStop();
    }

    @Override
    public void onStopPlay() {
        super.onStopPlay();
        notifyStop();
    }

    /**
     * Returns null when videoHolder is null, so the callbacks can receive a null video.
     */
    public VideoBean getVideo() {
        if (videoHolder != null) {
            return videoHolder.getVideoBean();
        } else {
            return null;
        }
    }

    private void notifyState(String state) {
        if (callback != null) {
            callback.onStateChange(getVideo(), state);
        }
        // The debug line is written only when logging is enabled, the label is non-empty and the
        // video has an extParcelable.
        if (DebugLog.enabled && !TextUtils.isEmpty(state)
                    && getVideo() != null
                    && getVideo().extParcelable != null) {
            VideoBean videoBean = getVideo();
            DebugLog.log("CommentVideoFrame", "hashcode=" + videoBean.hashCode() + "," + videoBean.videoId + "," + videoBean.videoName + "---" + state);
        }
    }

    protected void notifyPlay() {
        if (callback != null) {
            callback.onPlay(getVideo());
        }
    }

    private void notifyStop() {
        if (callback != null) {
            callback.onStop(getVideo());
        }
    }

    public interface Callback {

        void onStateChange(VideoBean videoBean, String state);

        void onPlay(VideoBean videoBean);

        void onStop(VideoBean videoBean);

    }

}
