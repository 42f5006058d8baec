package com.zaltatro.android.app.player.domain.audioad;

import android.content.Context;
import android.os.SystemClock;
import android.view.Surface;

import com.zaltatro.framework.audioad.AudioAdVideoDelegate;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * The player page's video of an audio ad. It counts the time the video plays while its page is
 * on screen and hands it to AudioAdVideoDelegate, which reports it when the ad ends.
 */
public class SVVideoAdPlayerView extends SVPlayerView implements AudioAdVideoDelegate.PlayTimeListener {

    private boolean pageVisible;
    /** When the current stretch of counted play time began, 0 while none is counted. */
    private long countStart;

    public SVVideoAdPlayerView(Context context) {
        super(context);
    }

    /** Play time is counted only while the page shows the video. */
    public void setPageVisible(boolean visible) {
        pageVisible = visible;
        if (visible) {
            startCounting();
        } else {
            stopCounting();
        }
    }

    /** Draws on the view's surface again, e.g. after the page came back. */
    public void resumeRender() {
        Surface s = ensureSurface();
        if (s != null) {
            onSurfaceReady(s);
        }
        startCounting();
    }

    /** The video ended or lost its surface: the time played so far is handed on. */
    public void onPlayStopped() {
        stopCounting();
        AudioAdVideoDelegate.getInstance().setPlaying(false);
    }

    @Override
    public void onVideoEnd() {
        stopCounting();
    }

    @Override
    public synchronized void startPlay() {
        super.startPlay();
        startCounting();
    }

    @Override
    public synchronized void pausePlay() {
        stopCounting();
        super.pausePlay();
    }

    @Override
    public synchronized void stopPlay() {
        stopCounting();
        super.stopPlay();
    }

    private void startCounting() {
        if (pageVisible && isPlaying() && countStart == 0) {
            countStart = SystemClock.elapsedRealtime();
            AudioAdVideoDelegate.getInstance().setPlaying(true);
        }
    }

    private void stopCounting() {
        if (countStart != 0) {
            AudioAdVideoDelegate.getInstance().addPlayTime(SystemClock.elapsedRealtime() - countStart);
            countStart = 0;
        }
    }
}
