/*
 * Wraps a SurfaceHolder.Callback and forwards each surface event only while frameOwner's current
 * video frame is this wrapper's frame and the wrapped callback is non-null. Events arriving for a
 * frame that is no longer current are dropped silently.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import android.view.SurfaceHolder;

import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;

public class VideoFrameSurfaceCallback implements SurfaceHolder.Callback {

    private MomentsContract.MomentsVideoFrame frame;
    private MomentsContract.MomentsZoneData frameOwner;
    private SurfaceHolder.Callback callback;

    public VideoFrameSurfaceCallback(MomentsContract.MomentsVideoFrame frame, MomentsContract.MomentsZoneData frameOwner, SurfaceHolder.Callback callback) {
        this.frame = frame;
        this.frameOwner = frameOwner;
        this.callback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Checking identity on every event means the callback target can change after construction
        // without re-registering this wrapper.
        if (frameOwner.getVideoFrame() == frame &&  callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (frameOwner.getVideoFrame() == frame && callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (frameOwner.getVideoFrame() == frame && callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }
}
