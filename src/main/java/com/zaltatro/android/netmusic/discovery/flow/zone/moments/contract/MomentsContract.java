package com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract;

import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoListener;
import com.zaltatro.common.entity.AudioQuality;

/**
 * The parts of a moments video list: the page it shows in, the frame that draws the video over a
 * row, and the controller that owns the frame and drives its playback.
 */
public interface MomentsContract {

    /** The page that hosts the video list. */
    interface MomentsPage {
        DelegateFragment getFragment();

        /** The source path its plays are reported under. */
        String getSourceName();
    }

    /** The frame that shows a row's video; its owner hands it the surface and player callbacks. */
    interface MomentsVideoFrame {
        void setPresenter(MomentsZoneData owner);

        void setSurfaceCallback(SurfaceHolder.Callback callback);

        void setSurfaceCallbacks(SurfaceHolder.Callback surfaceCallback, MomentsVideoListener.Callback playerCallback);

        /** The bound video, or null. */
        VideoBean getCurrentVideo();

        boolean isFullScreen();

        /** Back from full screen to the list. */
        void onZoom();

        /** The cover placeholders: before a video's own cover, and after a failure. */
        void setDefaults(int defaultCoverRes, int failedCoverRes);

        /** 0 resets the frame to idle, with its cover shown. */
        void setFrameState(int state, boolean animate);

        /** 0 is the list mode. */
        void setFrameMode(int mode);
    }

    /** The controller that owns a frame: what it is playing, and its keys; the page releases it when it goes. */
    interface MomentsZoneData extends AdProcessReleasable {
        MomentsVideoFrame getVideoFrame();

        /** The video its frame plays, or null. */
        VideoBean getCurrentVideo();

        default boolean isPlaying() {
            return false;
        }

        /** The owner's frame scrolled out of (or back into) the list's visible area. */
        default void setScrolledOut(boolean scrolledOut) {
        }

        boolean onKeyDown(int keyCode, KeyEvent event);

        /** Back pressed while the owner's video shows; true when the owner took it. */
        default boolean onBackPressed(boolean inSpecialHorizontalVideoScene) {
            return false;
        }

        /** The view its video plays in, or null. */
        default MomentsPlayerView getPlayView() {
            return null;
        }

        /** The video the owner was given, or null. */
        default VideoBean getVideo() {
            return null;
        }

        /** The video to play, whether its address is cached, and whether it is upright. */
        default void setData(VideoBean data, boolean hasCached, boolean isVerticalVideo) {
        }

        /** The page path its plays are reported under. */
        default void setPagePath(int page) {
        }

        /** Loading the video's play address started, failed or gave the address. */
        default void onLoadUriStart() {
        }

        default void onLoadUriFail(boolean b) {
        }

        default void onLoadUriSuccess(String s) {
        }

        /** The player opens the video in the given quality. */
        default void onOpen(boolean openMaybeFail, boolean openNewMoments, boolean openWithUri, AudioQuality quality) {
        }

        default void cancelPlay() {
        }

        default void continuePlay() {
        }

        default void onStop() {
        }

        default void onPause() {
        }

        default void onResume() {
        }

        default void onReset() {
        }

        @Override
        void release();
    }

    /** The same controller as the pages that keep it as a presenter name it. */
    interface Presenter extends MomentsZoneData {
        /** The page the videos play in (13: the listen tab's recommend list); a controller that reports no page type ignores it. */
        default void setPageType(int pageType) {
        }
    }
}
