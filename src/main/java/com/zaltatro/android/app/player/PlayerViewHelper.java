package com.zaltatro.android.app.player;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Keeps the player's playing across a page that takes the sound over (a live room opened from the
 * player's short videos): {@link #getPlayingInstant()} notes whether a song was playing when the
 * page opened, {@link #restorePlayingInstant(int)} plays it on when the player comes back.
 */
public class PlayerViewHelper {

    /** No song was playing. */
    public static final int INSTANT_NONE = 0;
    /** A song was playing. */
    public static final int INSTANT_PLAYING = 1;

    /** What plays now: {@link #INSTANT_PLAYING} while a song plays, else {@link #INSTANT_NONE}. */
    public static int getPlayingInstant() {
        return PlaybackServiceUtil.isPlaying() ? INSTANT_PLAYING : INSTANT_NONE;
    }

    /** Plays on the song that was playing when the instant was taken, if it stopped since. */
    public static void restorePlayingInstant(int instant) {
        if (instant == INSTANT_PLAYING && !PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.play();
        }
    }

    /** Whether a page's context can no longer show anything: none, or an activity finishing or destroyed. */
    public static boolean isContextInvalid(Context context) {
        if (context instanceof Activity) {
            return !DisplayUtils.isActivityValid((Activity) context);
        }
        return context == null;
    }
}
