/*
 * Plays a video in a feed item and adds callback notifications and play-duration reporting on top
 * of VideoFeedBaseView's playback. When play starts or resumes, it calls the PlayerListener's
 * onPlay and passes the current VideoBean to the OnVideoSelectedListener. On an interruption, or
 * on a release with isNeedStartInThread false, it reports the time stored in TimedCache under a
 * key built from "video_" and the video id. The divider is hidden on stop and shown again for play
 * and cover. Whenever the divider is shown, adjustLayoutMargins moves the listen-count layout
 * clear of a navigation bar.
 */
package com.zaltatro.android.musiccircle.widget;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.TimedCache;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.VideoFeedBaseView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.mvfee.play.MvFeeView2;

public class VideoFeedItemView extends VideoFeedBaseView implements com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.BasePlayerView {
    /**
     * Optional listener; every call to it is null-checked, so when it is unset there are simply no
     * callbacks.
     */
    private PlayerListener playerListener;


    protected OnVideoSelectedListener videoSelectListener;

    public VideoFeedItemView(DelegateFragment fragment, int vieType, int uiType) {
        super(fragment, vieType, uiType);

        dividerView.setImageResource(com.zaltatro.android.remix.R.drawable.dxu);

    }

    @Override
    public void stopPlay() {
        super.stopPlay();
        notifyPlayStop();

        dividerView.setVisibility(View.GONE);
    }

    @Override
    public void startPlay() {
        // Set before super.startPlay so it is already true while the base start runs.
        playRequested = true;

        super.startPlay();
        dividerView.setImageResource(com.zaltatro.android.remix.R.drawable.dxu);
        dividerView.setVisibility(View.VISIBLE);
        adjustLayoutMargins();
    }

    @Override
    protected void onShowFeeView() {
        MvFeeView2 feeview = getFeeDelegate().showNoCopyrightView();
        if (feeview != null) {
            View v = feeview.getView();
            if (v != null) {
                ViewGroup.LayoutParams vlp = v.getLayoutParams();
                if (vlp != null) {
                    vlp.width = width;
                    vlp.height = height;
                    v.setLayoutParams(vlp);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopPlay();
                    }
                }, 300L);
            }
        }
    }


    /**
     * With a navigation bar and a visible player, the bar height becomes the bottom margin in full
     * screen and the right margin otherwise, and the other margin is set to 0. For example, a 48px
     * bar gives bottom 48 and right 0 in full screen. With no bar, or with the player hidden, both
     * margins are 0; params that are not margin params are left alone.
     */
    private void adjustLayoutMargins() {
        if (DisplayUtil.hasNavigationBar(rootView.getContext()) && isPlayerShown()) {
            ViewGroup.LayoutParams lp = listenCountLayout.getLayoutParams();
            if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
                if (isFullScreen()) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.bottomMargin = DisplayUtils.getNavigationBarHeight(rootView.getContext());
                    mlp.rightMargin = 0;
                } else {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.rightMargin = DisplayUtils.getNavigationBarHeight(rootView.getContext());
                    mlp.bottomMargin = 0;
                }
            }
        } else {
            ViewGroup.LayoutParams lp = listenCountLayout.getLayoutParams();
            if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.bottomMargin = 0;
                mlp.rightMargin = 0;
            }
        }

    }

    public boolean isPortrait() {
        return isPortraitVideo();
    }

    public boolean isFullScreen() {
        return super.isFullScreen();
    }

    public void showCover() {
        displayCover();
        dividerView.setVisibility(View.VISIBLE);
        dividerView.setImageResource(com.zaltatro.android.remix.R.drawable.dxu);
        adjustLayoutMargins();
    }

    /**
     * stopPlay hides the divider, so it must be shown again afterwards; reversing these steps
     * would leave the divider hidden.
     */
    public void resetCover() {
        stopPlay();
        dividerView.setImageResource(com.zaltatro.android.remix.R.drawable.dxu);
        dividerView.setVisibility(View.VISIBLE);
        adjustLayoutMargins();
    }

    /**
     * The select listener is told only when a VideoBean is present, so an item with no bound video
     * sends just onPlay.
     */
    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        if (playerListener != null)
            playerListener.onPlay();
        if (videoHolder != null && videoHolder.getVideoBean() != null) {
            if (videoSelectListener != null)
                videoSelectListener.onVideoSelected(videoHolder.getVideoBean());
        }
    }

    @Override
    public void release(boolean isNeedStartInThread) {
        // The report is skipped when isNeedStartInThread is true; otherwise it uses the same key
        // and "被终止" label as onPlayInterrupted.
        super.release(isNeedStartInThread);
        if (videoHolder != null && videoHolder.getVideoBean() != null && !isNeedStartInThread) {
            String itemInfo = String.valueOf(videoHolder.getVideoBean().videoId);
            String key = TimedCache.joinNonEmpty("video_", itemInfo);
            MusicCircleHelper.reportVideoPlayDuration(TimedCache.getInstance().take(key), "被终止");
        }
    }

    /**
     * An interruption tells the listener onPause and reports the time stored so far under this
     * video's key.
     */
    @Override
    public void onPlayInterrupted() {
        super.onPlayInterrupted();
        if (playerListener != null)
            playerListener.onPause();
        if (videoHolder != null && videoHolder.getVideoBean() != null) {
            String itemInfo = String.valueOf(videoHolder.getVideoBean().videoId);
            String key = TimedCache.joinNonEmpty("video_", itemInfo);
            MusicCircleHelper.reportVideoPlayDuration(TimedCache.getInstance().take(key), "被终止");
        }
    }

    /**
     * A resume notifies both listeners in the same way as a fresh start.
     */
    @Override
    public void onPlayResumed() {
        super.onPlayResumed();
        if (playerListener != null)
            playerListener.onPlay();
        if (videoHolder != null && videoHolder.getVideoBean() != null) {
            if (videoSelectListener != null)
                videoSelectListener.onVideoSelected(videoHolder.getVideoBean());
        }
    }

    @Override
    protected void onPlayFailed(VideoBean video) {
        super.onPlayFailed(video);
        if (playerListener != null)
            playerListener.onError();
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public void setVideoSelectListener(OnVideoSelectedListener videoSelectListener) {
        this.videoSelectListener = videoSelectListener;
    }

    /**
     * Callback that receives the current VideoBean each time play starts or resumes.
     */
    public interface OnVideoSelectedListener {
        void onVideoSelected(VideoBean self);
    }
}
