package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.check.FeeGate;

/** Fee rules that the player and the buy pages share. */
public class MusicFeesHelper {

    /**
     * The fee rules are in force and the user holds no music VIP: a cached copy alone doesn't let a
     * song play, its fee is checked first.
     */
    public static boolean isFeeRestricted() {
        return FeeGate.isEnabled() && !UserPrefs.isMusicVipActive();
    }

    /** The server marks the song to be bought. */
    public static boolean isBuyable(SongInfo2 song) {
        return MusicFeeUtils.isBuyable(song);
    }

    /** The fee status of a song the user holds already (bought, or free to this user). */
    public static final int STATUS_OWNED = 1;

    /** Whether the song's fee status says the user holds it already, so nothing is to be paid. */
    public static boolean isFreeStatus(int status) {
        return status == STATUS_OWNED;
    }

    /** The song asks for a VIP or a purchase, by its right code. */
    public static boolean needBuy(int privilege, int payType) {
        return MusicFeeUtils.isFeeSong(privilege);
    }

    /** Bit 4 of a song's fail-process flags: its download plays offline only while the membership lasts. */
    public static boolean isOfflineLimitedDownload(int failProcess) {
        return (failProcess & 4) != 0;
    }

    /** The fee server's answer about one song (see check): whether it answered, whether the user may play the song, and the song. */
    public static class Result {
        private final boolean success;
        private final boolean playable;
        private final KGSong song;

        public Result(boolean success, boolean playable, KGSong song) {
            this.success = success;
            this.playable = playable;
            this.song = song;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isPlayable() {
            return playable;
        }

        public KGSong getSong() {
            return song;
        }
    }

    /**
     * Asks the fee server whether the user may play the song (by its hash and mix id), and gives the
     * song with the answer's fee data. Blocks: call it off the main thread. A failed query answers
     * success false; an answer without the song's entry leaves the song playable, as
     * MusicFeeUtils.hasPlayPrivilege does.
     */
    public static Result check(String singerName, String songName, String hash, long mixId) {
        FeeResult item = new FeeResult();
        item.setHash(hash == null ? "" : hash.toLowerCase());
        item.setMixId(mixId);
        item.setName(singerName + " - " + songName);
        item.setMode(0);
        item.setType(FeeListUtils.DEFAULT_TYPE);
        FeeResponse response = new FeeListUtils().requestFee(item, "", FeeListUtils.DEFAULT_BEHAVIOR, 0);
        KGSong song = new KGSong("");
        song.setHashValue(hash);
        song.setHash(hash);
        song.setMixId(mixId);
        song.setSingerName(singerName);
        song.setSongName(songName);
        song.setDisplayName(singerName + " - " + songName);
        if (response == null || response.getStatus() != 1) {
            return new Result(false, false, song);
        }
        SongInfo2 info = response.getData() == null || response.getData().isEmpty() ? null : response.getData().get(0);
        if (info != null) {
            song.setPrivilege(info.getPrivilege());
        }
        return new Result(true, MusicFeeUtils.hasPlayPrivilege(info), song);
    }

    /** A song without rights, or no answer at all: nothing can be bought. */
    public static boolean isExcludedFromBuy(SongInfo2 song) {
        return song == null || MusicFeeUtils.isBlocked(song.getPrivilege());
    }
}
