/*
 * Pauses, resumes, releases and reports playback of the current splash ad's media through the
 * shared MediaPlayerLoader. Each method returns at once while no splash is set. play, pause and
 * release act only when the media type is 3 or 4 or the splash is a widget ad. pause records the
 * playback position and the clock time. play later seeks forward by the time spent paused, so the
 * media resumes where it would have been had it kept running. A failure to rebuild the player
 * marks playback failed in SplashMediaState, and reportResult turns that flag into a success or
 * failure event.
 */
package com.zaltatro.android.app.boot.media;

import android.media.MediaPlayer;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.SplashMediaState;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.io.IOException;

public class PlaybackControllerImpl implements PlaybackController {

    /**
     * Both are -1 while no pause is recorded.
     */
    private long pausedAt = -1;
    private int pausePosition = -1;
    private SplashAd currentSplash;

    @Override
    public void setCurrentSplash(SplashAd splashAd) {
        currentSplash = splashAd;
    }

    @Override
    public void play() {
        if (currentSplash == null) return;
        boolean mediaAd = currentSplash.getMediaType() == 3
                || currentSplash.getMediaType() == 4;
        if (mediaAd || currentSplash.isWidgetAd()) {
            MediaPlayer player = null;
            try {
                // May rebuild a released player synchronously. It returns null when no media path
                // was loaded.
                player = MediaPlayerLoader.getInstance().ensurePlayer();
            } catch (IOException e) {
                DebugLog.e(e);
                SplashMediaState.getInstance().mediaPlaySuccess = false;
            }
            // Acts only on a recorded pause with a positive position. Without one, this method
            // does not start the player.
            if (player != null && pausedAt > 0 && pausePosition > 0) {
                long pauseTime = DisplayUtils.getCurrentTime() - pausedAt;
                // Advances by the paused time: for example, position 4000 plus 1500 elapsed gives
                // a seek to 5500.
                int positionToReSet = (int) (pausePosition + pauseTime);
                if (player.getDuration() > positionToReSet) {
                    player.seekTo(positionToReSet);
                } else {
                    // If the target reaches or passes the end, for example 5500 against a duration
                    // of 5000, it seeks to 4500, just before the end.
                    player.seekTo(player.getDuration() - 500);
                }
                player.start();
                // Clearing the record stops a second play from seeking again.
                pausedAt = -1;
                pausePosition = -1;
            }
        }

    }

    @Override
    public void pause() {
        if (currentSplash == null) return;
        boolean mediaAd = currentSplash.getMediaType() == 3
                || currentSplash.getMediaType() == 4;
        if (mediaAd || currentSplash.isWidgetAd()) {
            MediaPlayer player = null;
            try {
                player = MediaPlayerLoader.getInstance().ensurePlayer();
            } catch (IOException e) {
                DebugLog.e(e);
                SplashMediaState.getInstance().mediaPlaySuccess = false;
            }
            // A pause is recorded only while the player is actually playing, so a repeated pause
            // keeps the first record.
            if (player != null && player.isPlaying()) {
                pausePosition = player.getCurrentPosition();
                pausedAt = DisplayUtils.getCurrentTime();
                player.pause();
            }
        }
    }

    @Override
    public void release() {
        if (currentSplash == null) return;
        boolean mediaAd = currentSplash.getMediaType() == 3
                || currentSplash.getMediaType() == 4;
        if (mediaAd || currentSplash.isWidgetAd()) {
            // Drops the singleton and its path. ensurePlayer on the next instance returns null
            // until load is called again.
            MediaPlayerLoader.getInstance().releaseAll();
        }
    }

    @Override
    public void reportResult() {
        if (currentSplash != null) {
            if (currentSplash.getMediaType() == 3 || currentSplash.getMediaType() == 4) {
                if (SplashMediaState.getInstance().mediaPlaySuccess) {
                    StatisticsReporter.report(
                            new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.SPLASH_MEDIA_PLAY_RESULT)
                                    .setFs("成功")
                    );
                } else {
                    StatisticsReporter.report(
                            new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.SPLASH_MEDIA_PLAY_RESULT)
                                    .setFs("失败")
                    );
                }
            }
        }
    }
}
