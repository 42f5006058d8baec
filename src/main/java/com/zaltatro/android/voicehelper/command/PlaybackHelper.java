package com.zaltatro.android.voicehelper.command;

import android.content.Context;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * Plays what a voice command found. The songs are credited to the page in front, and their fee
 * checks answer through the main screen, as if the user had started them there.
 */
public class PlaybackHelper {

    /** The page key of the page in front. */
    public static long getFaceKey() {
        return FragmentLauncher.getCurrentPageKey();
    }

    public static long getDefaultKey() {
        return getFaceKey();
    }

    /** The fee listener of the main screen, or null when it is not there. */
    public static MusicFeesListener getMusicFeesDelegate() {
        FrameworkActivity activity = FragmentLauncher.getHostActivity();
        return activity == null ? null : activity.getMusicFeesDelegate();
    }

    public static MusicFeesListener getFeesListener() {
        return getMusicFeesDelegate();
    }

    /** Plays the songs from the first, in place of the queue. */
    public static void playSongs(Context context, List<KGSong> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        PlaybackServiceUtil.playAll(context, songs.toArray(new KGSong[0]), 0, -1L,
                Initiator.create(getFaceKey()), getMusicFeesDelegate());
    }

    /** Plays the local songs from the first, in place of the queue. */
    public static void playLocalSongs(Context context, List<LocalMusic> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        PlaybackServiceUtil.playAll(context, songs, 0, -1L, Initiator.create(getFaceKey()), getMusicFeesDelegate());
    }
}
