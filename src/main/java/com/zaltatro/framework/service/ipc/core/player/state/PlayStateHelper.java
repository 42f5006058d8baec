package com.zaltatro.framework.service.ipc.core.player.state;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shortvideo.player.MaterialPlayerView;

/**
 * Lets a video player that turns its sound on have the audio output alone: the music playback is
 * paused, so the two never sound together.
 */
public class PlayStateHelper {

    /** keep (the player now playing, or null when none plays) stays; the music playback pauses. */
    public static void pauseOthers(MaterialPlayerView keep) {
        if (keep != null && PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
    }
}
