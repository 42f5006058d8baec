package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The fee answers the player page asks about one song: whether the fee answer for it says it has
 * been paid for, and whether the song playing now (known by its hash, mix id and name) may be
 * used as a whole (free, or a VIP song with the VIP on). Anything unknown counts as unpaid.
 */
public final class MusicFeesUtils {

    private MusicFeesUtils() {
    }

    /** Whether the server's fee answer opens the song to this user, which for a sold song only a purchase does. */
    public static boolean isPaidSong(SongInfo2 songInfo) {
        return MusicFeeUtils.isBought(songInfo);
    }

    /**
     * Whether the playing song, named by its hash (or mix id) and display name, passes the fee
     * check: its right code lets this user play it. A song that isn't the one playing is unknown
     * here and doesn't pass.
     */
    public static boolean checkFeeStatus(String hash, long mixId, String displayName) {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) {
            return false;
        }
        boolean sameSong = (!TextUtils.isEmpty(hash) && hash.equalsIgnoreCase(wrapper.getHashValue()))
                || (mixId > 0 && mixId == wrapper.getMixId());
        return sameSong && MusicFeeUtils.isPlayable(wrapper.getPrivilege());
    }
}
