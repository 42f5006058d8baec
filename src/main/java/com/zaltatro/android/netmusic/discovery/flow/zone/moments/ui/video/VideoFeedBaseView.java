package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.framework.musicfees.mvfee.play.DefaultMvFeeView;
import com.zaltatro.framework.musicfees.mvfee.play.MvFeeView2;

/**
 * The video frame of a feed item: the list frame with a divider under the video, the play count in
 * a corner, and the no-copyright panel shown when the video can't be played. Stops and pauses of a
 * play the user started reach onPlayInterrupted, resumes onPlayResumed.
 */
public class VideoFeedBaseView extends VideoFrame {

    protected final ImageView dividerView;
    protected final TextView listenCountLayout;
    /** The user started the bound video (startPlay); cleared when it stops. */
    protected boolean playRequested;

    private FeeDelegate feeDelegate;

    public VideoFeedBaseView(DelegateFragment fragment, int width, int height) {
        super(fragment, width, height);
        Context context = rootView.getContext();
        ViewGroup root = (ViewGroup) rootView;
        dividerView = new ImageView(context);
        dividerView.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(dividerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        listenCountLayout = new TextView(context);
        listenCountLayout.setTextColor(0xFFFFFFFF);
        root.addView(listenCountLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    /** Plays the bound video: a paused one resumes, any other starts again. */
    public void startPlay() {
        if (videoHolder == null) {
            return;
        }
        playRequested = true;
        if (PlayerEngine.isPaused()) {
            resumePlay();
        } else {
            play(videoHolder.getVideoBean(), videoHolder.getAnchor());
        }
    }

    @Override
    protected void bindVideoBean(VideoBean videoBean, ViewGroup anchor) {
        super.bindVideoBean(videoBean, anchor);
        long count = videoBean.playCount > 0 ? videoBean.playCount : videoBean.listenCount;
        listenCountLayout.setText(count > 0 ? String.valueOf(count) : "");
    }

    /** The bound video is taller than wide. */
    public boolean isPortraitVideo() {
        if (videoHolder == null) {
            return false;
        }
        VideoBean bean = videoHolder.getVideoBean();
        int w = bean.videoWidth > 0 ? bean.videoWidth : bean.width;
        int h = bean.videoHeight > 0 ? bean.videoHeight : bean.height;
        return h > w;
    }

    /** A video is bound here and the frame shows. */
    public boolean isPlayerShown() {
        return isActive() && rootView.getVisibility() == View.VISIBLE;
    }

    /** Shows the cover over the video. */
    protected void displayCover() {
        coverView.setVisibility(View.VISIBLE);
    }

    /** The page hears that this frame's playback ended. */
    protected void notifyPlayStop() {
        displayCover();
        if (getPlayerCallback() != null) {
            getPlayerCallback().onPlayComplete();
        }
    }

    /** The page started this frame's video. */
    public void onPlayStarted() {
        playRequested = true;
    }

    public void onPlayResumed() {
    }

    /** A play the user started was stopped before its end. */
    public void onPlayInterrupted() {
    }

    @Override
    public void onResumePlay() {
        super.onResumePlay();
        onPlayResumed();
    }

    @Override
    public void onStopPlay() {
        super.onStopPlay();
        if (playRequested) {
            playRequested = false;
            onPlayInterrupted();
        }
    }

    /** isNeedStartInThread: the video plays on elsewhere (another page takes it over). */
    public void release(boolean isNeedStartInThread) {
        playRequested = false;
        if (isNeedStartInThread) {
            handler.removeCallbacksAndMessages(null);
            onRelease();
        } else {
            release();
        }
    }

    @Override
    protected void onPlayFailed(VideoBean video) {
        super.onPlayFailed(video);
        onShowFeeView();
    }

    /** The video can't be played here: its no-copyright panel shows. */
    protected void onShowFeeView() {
        getFeeDelegate().showNoCopyrightView();
    }

    protected FeeDelegate getFeeDelegate() {
        if (feeDelegate == null) {
            feeDelegate = new FeeDelegate();
        }
        return feeDelegate;
    }

    /** Shows the fee panels over the frame. */
    public class FeeDelegate {
        private DefaultMvFeeView feeView;

        public MvFeeView2 showNoCopyrightView() {
            if (feeView == null) {
                feeView = new DefaultMvFeeView(rootView.getContext());
            }
            feeView.attachTo(null, (ViewGroup) rootView);
            feeView.showNoCopyrightView();
            return feeView;
        }
    }
}
