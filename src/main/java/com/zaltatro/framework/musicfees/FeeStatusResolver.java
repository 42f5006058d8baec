package com.zaltatro.framework.musicfees;

import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

/**
 * Tells from a fee answer which purchase dialog a song asks for: none (0) when it may be had, a
 * single buy (4), its album's purchase (11, when albums count), the listen-book VIP (7) for a
 * program or book, the music VIP (8) for a song. It grants nothing: it only names what is missing.
 */
public class FeeStatusResolver {
    public static final int STATE_NONE = 0;
    public static final int STATE_SINGLE_BUY = 4;
    public static final int STATE_BOOK_VIP = 7;
    public static final int STATE_MUSIC_VIP = 8;
    public static final int STATE_ALBUM_BUY = 11;

    private static final FeeStatusResolver INSTANCE = new FeeStatusResolver();

    public static FeeStatusResolver getInstance() {
        return INSTANCE;
    }

    /** The dialog the song asks for, an album's purchase counted as a single buy. */
    public int getState(SongInfo2 song) {
        return getFeeState(song, false);
    }

    public int getFeeState(SongInfo2 song, boolean withAlbum) {
        if (song == null || MusicFeeUtils.isAllowed(song) || MusicFeeUtils.isBlocked(song.getPrivilege())) {
            return STATE_NONE;
        }
        if (MusicFeeUtils.isBuyable(song)) {
            return withAlbum && MusicTypeFlags.hasAlbumFlagOf(song) ? STATE_ALBUM_BUY : STATE_SINGLE_BUY;
        }
        return MusicFeeUtils.isNonMusicFee(song) || MusicFeeUtils.isBook(song) ? STATE_BOOK_VIP : STATE_MUSIC_VIP;
    }
}
