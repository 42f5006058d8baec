package com.zaltatro.android.app.msgchat.sharesong;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * What a song picker shows of each song it offers to share: which song is being heard now (the
 * player's current song; a try-listen plays through it too), and which songs are blocked.
 */
public class ShareSongHelper {

    /** The key of the player's current song, or null when it has none. */
    public static String getCurrentSongKey() {
        KGSong song = PlaybackServiceUtil.getCurKGSong();
        return song == null ? null : song.getSongKey();
    }

    /** The key of the song playing now, which its row marks; null when nothing plays. */
    public static String getCurrentSongTag() {
        return PlaybackServiceUtil.isPlaying() ? getCurrentSongKey() : null;
    }

    /** A song its rights block from being heard, which the picker greys out. */
    public static boolean isSongDisabled(KGSong song) {
        return song != null && MusicFeeUtils.isBlocked(song.getPrivilege());
    }
}
