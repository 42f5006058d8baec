package com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.list.FavoriteChangedEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.engine.PlayerEngine;

import de.greenrobot.event.EventBus;

/**
 * The controller of a page's moments video frame: it owns the frame, hands the player the frame's
 * surface, pauses the video while its row is scrolled out (and resumes it when it comes back with
 * auto play on), takes the back key out of full screen, and keeps the playing MV's favourite state
 * in step with the app's favourite changes.
 */
public class MvQualityHost implements MomentsContract.Presenter, SurfaceHolder.Callback, View.OnClickListener {

    protected final MomentsContract.MomentsPage host;
    protected MomentsContract.MomentsVideoFrame currentFrame;
    /** The surface the player draws into; null while the frame has none. */
    protected SurfaceHolder surfaceHolder;
    /** The frame changed: the player's old surface is to be let go when the new one comes. */
    protected boolean pendingRelease;
    protected MomentsVideoListener.Callback playerCallback;
    /** The video the last click on the frame acted on, and its MV. */
    protected VideoBean flowData;
    protected MV mv;

    private boolean autoPlay = true;
    private boolean shareVideo;
    private boolean active = true;
    private boolean scrolledOut;
    private boolean pausedByScroll;

    public MvQualityHost(MomentsContract.MomentsPage host, MomentsContract.MomentsVideoFrame frame) {
        this.host = host;
        this.currentFrame = frame;
        this.playerCallback = new PlayerStateCallback();
        if (frame != null) {
            frame.setPresenter(this);
            frame.setSurfaceCallback(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** With auto play, a video scrolled back into view plays on. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The videos of this page are shared ones (their share goes out as a video). */
    public void setShareVideo(boolean shareVideo) {
        this.shareVideo = shareVideo;
    }

    public boolean isShareVideo() {
        return shareVideo;
    }

    /** An inactive controller leaves keys and scrolling alone. */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public MomentsContract.MomentsVideoFrame getVideoFrame() {
        return currentFrame;
    }

    @Override
    public VideoBean getCurrentVideo() {
        return currentFrame != null ? currentFrame.getCurrentVideo() : null;
    }

    @Override
    public boolean isPlaying() {
        return PlayerEngine.isPlaying() && currentFrame != null && currentFrame.getCurrentVideo() != null;
    }

    @Override
    public void setScrolledOut(boolean scrolledOut) {
        if (!active || this.scrolledOut == scrolledOut) {
            return;
        }
        this.scrolledOut = scrolledOut;
        if (scrolledOut) {
            if (PlayerEngine.isPlaying()) {
                PlayerEngine.pause();
                pausedByScroll = true;
            }
        } else if (pausedByScroll) {
            pausedByScroll = false;
            if (autoPlay) {
                PlayerEngine.resume();
            }
        }
    }

    /** Back leaves full screen first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!active || currentFrame == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFrame.isFullScreen()) {
            currentFrame.onZoom();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (currentFrame != null) {
            currentFrame.setPresenter(null);
        }
        surfaceHolder = null;
        flowData = null;
        mv = null;
    }

    /**
     * A click on the frame acts on the video it shows (kept in flowData and mv, as the frame may
     * let it go); a click on the video itself pauses or plays it.
     */
    @Override
    public void onClick(View view) {
        VideoBean video = getCurrentVideo();
        if (!active || view == null || video == null) {
            return;
        }
        flowData = video;
        mv = video.toMV(host != null ? host.getSourceName() : null);
        if (view.getId() != R.id.moments_video_root) {
            return;
        }
        if (PlayerEngine.isPlaying()) {
            PlayerEngine.pause();
        } else if (PlayerEngine.isPaused()) {
            PlayerEngine.resume();
        }
    }

    /** The playing video's MV follows the favourite changes the app posts. */
    public void onEventMainThread(FavoriteChangedEvent favoriteChangedEvent) {
        VideoBean video = getCurrentVideo();
        if (video == null || video.mvId != favoriteChangedEvent.mvId) {
            return;
        }
        mv = video.toMV(host != null ? host.getSourceName() : null);
        mv.setFavorite(favoriteChangedEvent.isFavorite);
    }

    // ---- the frame's surface ----

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        pendingRelease = false;
        PlayerEngine.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceHolder == holder) {
            surfaceHolder = null;
            PlayerEngine.onVideoViewDetached(true);
        }
    }

    /** The frame's player events as the controller takes them: a new play or a resume ends a scroll pause. */
    protected class PlayerStateCallback implements MomentsVideoListener.Callback {
        @Override
        public void onSizeChanged(int playerWidth, int playerHeight) {
        }

        @Override
        public void onPlayStart() {
            pausedByScroll = false;
        }

        @Override
        public void onPlayPause() {
        }

        @Override
        public void onPlayResume() {
            pausedByScroll = false;
        }

        @Override
        public void onPlayComplete() {
            pausedByScroll = false;
        }
    }

    // ---- the quality menu (MvQualityPicker) ----

    private final QualityState qualityState = new QualityState();

    /** Which quality the host's video plays in, and where its MV is found. */
    public class QualityState {
        /** The quality picked last in the menu; null until one is. */
        public com.zaltatro.common.entity.AudioQuality currentQuality;

        /** The MV of the shown video whose hash is key; the shown one for an empty key; null when none. */
        public MV findMv(String key) {
            if (mv == null || key == null || key.length() == 0) {
                return mv;
            }
            return key.equals(mv.getHashValue()) ? mv : null;
        }
    }

    public QualityState getQualityState() {
        return qualityState;
    }

    /** A quality picked in the menu becomes the current one and the MV quality setting that the next play reads. */
    public void onQualitySelected(com.zaltatro.common.entity.AudioQuality quality) {
        qualityState.currentQuality = quality;
        com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().setLastUpdateMvQuality(quality.getValue());
    }
}
