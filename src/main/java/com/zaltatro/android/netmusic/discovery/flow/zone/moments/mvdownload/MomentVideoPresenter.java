/*
 * Binds the moments list's video frames to the shared PlayerEngine, one current frame at a time.
 * attachPlayer sets a frame up: it creates new surface and player-state callbacks, plus a quality
 * picker and a download helper built on the frame's root view, and caches them per frame.
 * bindSurface later makes a frame current, reuses its cached surface callback and loads its picker
 * and helper into the fields. Switching frames detaches the engine's surface unless software
 * decoding is active. Both methods cast the frame to MVListVideoFrame, so any other frame type
 * throws ClassCastException.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload;

import android.view.SurfaceHolder;

import com.zaltatro.android.mv.list.FavoriteChangedEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.utils.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsPage;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsVideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MVListVideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.VideoFrameSurfaceCallback;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.player.engine.PlayerCodecs;
import com.zaltatro.common.player.engine.PlayerEngine;

import java.util.HashMap;
import java.util.Map;

public class MomentVideoPresenter extends MvQualityHost {
    /**
     * Per-frame caches written by attachPlayer (and by bindSurface for missing surface callbacks),
     * so a frame keeps the same objects across rebinds.
     */
    private Map<MomentsVideoFrame, MvDownloadHelper> downloadHelpers = new HashMap();
    private Map<MomentsVideoFrame, VideoFrameSurfaceCallback> surfaceListeners = new HashMap();
    private Map<MomentsVideoFrame, MvQualityPicker> qualityPickers = new HashMap();
    /** The current frame's picker and download helper; null until attachPlayer has run for it. */
    private MvQualityPicker qualityPicker;
    private MvDownloadHelper downloadHelper;

    public MomentVideoPresenter(MomentsPage fragment, MomentsVideoFrame momentsVideoFrame) {
        super(fragment, momentsVideoFrame);
    }

    /**
     * On a switch to a different frame, the old holder is dropped, pendingRelease is set and the
     * engine's surface is detached before the new frame's SurfaceView holder is taken.
     */
    public void bindSurface(MomentsVideoFrame mVDetailNewVideoFrame) {
        if (mVDetailNewVideoFrame != this.currentFrame) {
            this.surfaceHolder = null;
            this.pendingRelease = true;
            // With the software decoder, the engine's surface is left as it is.
            if (PlayerEngine.getDecodeType() != PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.setSurfaceHolder((SurfaceHolder) null);
            }
        }
        this.surfaceHolder = ((MVListVideoFrame) mVDetailNewVideoFrame).getSurfaceView().getHolder();
        this.currentFrame = mVDetailNewVideoFrame;
        VideoFrameSurfaceCallback videoFrameSurfaceCallback = this.surfaceListeners.get(this.currentFrame);
        // A callback is created here only when none is cached for this frame yet.
        if (videoFrameSurfaceCallback == null) {
            videoFrameSurfaceCallback = new VideoFrameSurfaceCallback(mVDetailNewVideoFrame, this, this);
            this.surfaceListeners.put(this.currentFrame, videoFrameSurfaceCallback);
        }
        this.currentFrame.setSurfaceCallback(videoFrameSurfaceCallback);
        this.currentFrame.setDefaults(FlowZoneUtils.getDefaultIcon(), FlowZoneUtils.getDefaultIcon2());
        refreshPlayer();
        // Both fields are null for a frame that attachPlayer has not set up, so attachPlayer must
        // run first for them to be usable.
        this.qualityPicker = this.qualityPickers.get(mVDetailNewVideoFrame);
        this.downloadHelper = this.downloadHelpers.get(mVDetailNewVideoFrame);
    }

    public void attachPlayer(MomentsVideoFrame mVDetailNewVideoFrame) {
        // The surface is cleared only when the frame changes and the decoder is not the software
        // one.
        if (!(mVDetailNewVideoFrame == this.currentFrame || PlayerEngine.getDecodeType() == PlayerCodecs.DecodeType.SoftDeCodePlayer)) {
            PlayerEngine.setSurfaceHolder((SurfaceHolder) null);
        }
        this.currentFrame = mVDetailNewVideoFrame;
        refreshPlayer();
        // A new surface callback always replaces any cached one for this frame. The new
        // PlayerStateCallback is kept in the shared playerCallback field.
        VideoFrameSurfaceCallback videoFrameSurfaceCallback = new VideoFrameSurfaceCallback(mVDetailNewVideoFrame, this, this);
        this.playerCallback = new PlayerStateCallback();
        this.surfaceListeners.put(this.currentFrame, videoFrameSurfaceCallback);
        this.currentFrame.setSurfaceCallbacks(videoFrameSurfaceCallback, this.playerCallback);
        // The picker and helper go only into the maps; the fields pick them up on the next
        // bindSurface for this frame.
        MvQualityPicker mvQualityPicker = new MvQualityPicker(((MVListVideoFrame) mVDetailNewVideoFrame).getRootView(), this);
        MvDownloadHelper mvDownloadHelper = new MvDownloadHelper(((MVListVideoFrame) mVDetailNewVideoFrame).getRootView(), this.host.getFragment());
        this.qualityPickers.put(mVDetailNewVideoFrame, mvQualityPicker);
        this.downloadHelpers.put(mVDetailNewVideoFrame, mvDownloadHelper);
    }

    @Override
    public void onEventMainThread(FavoriteChangedEvent favoriteChangedEvent) {
        super.onEventMainThread(favoriteChangedEvent);
    }

    /**
     * Hands the frame to this presenter and resets its state and mode to 0. Does nothing while no
     * frame is current.
     */
    private void refreshPlayer() {
        if (this.currentFrame != null) {
            this.currentFrame.setPresenter(this);
            this.currentFrame.setFrameState(0, false);
            this.currentFrame.setFrameMode(0);
        }
    }

    /**
     * Pauses the engine only when the top fragment was launched with is_feed_page set to true.
     * With no top fragment or no arguments, nothing happens.
     */
    public static void stopFeedPlayback() {
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        boolean isFeedPage = false;
        if (fragment != null && fragment.getArguments() != null && fragment.getArguments().getBoolean("is_feed_page")) {
            isFeedPage = true;
        }
        if (isFeedPage) {
            PlayerEngine.pausePlayback();
        }
    }
}
