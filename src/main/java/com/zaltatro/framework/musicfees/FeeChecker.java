package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

/**
 * Reads the playable code that the song service hands with a song: "0" (or none) when the song
 * may be played, any other code names why it may not (no rights, removed, region).
 */
public final class FeeChecker {
    private FeeChecker() {
    }

    public static boolean isPlayable(String playableCode) {
        return TextUtils.isEmpty(playableCode) || "0".equals(playableCode.trim());
    }

    /**
     * Asks the fee server about one song (singer, name, hash and mix id) for playing it, and
     * whether the current user may play it now. Blocking: run it off the main thread.
     */
    public static FeeCheckResult check(String singer, String songName, String hash, long mixId) {
        com.zaltatro.common.musicfees2.fee.entity.FeeResult item = new com.zaltatro.common.musicfees2.fee.entity.FeeResult();
        item.setHash(hash);
        item.setName(TextUtils.isEmpty(singer) ? songName : singer + " - " + songName);
        item.setMixId(mixId);
        java.util.List<com.zaltatro.common.musicfees2.fee.entity.FeeResult> items = new java.util.ArrayList<>();
        items.add(item);
        com.zaltatro.common.musicfees2.fee.entity.FeeResponse response =
                new FeeListUtils().queryFees(items, "kShortVideoMv", FeeListUtils.DEFAULT_BEHAVIOR);
        java.util.List<com.zaltatro.common.musicfees2.fee.entity.SongInfo2> infos =
                response == null ? null : response.getSongInfos();
        if (infos == null || infos.isEmpty() || infos.get(0) == null) {
            return new FeeCheckResult(false, false, null);
        }
        com.zaltatro.common.musicfees2.fee.entity.SongInfo2 info = infos.get(0);
        com.zaltatro.android.common.entity.KGSong song = MusicFeeUtils.convertToSong(info, "",
                0, new com.zaltatro.android.common.entity.KGSong(""));
        if (TextUtils.isEmpty(song.getSingerName())) {
            song.setSingerName(singer);
        }
        return new FeeCheckResult(true, MusicFeeUtils.hasPlayPrivilege(info), song);
    }

    /** The outcome of check: whether the server answered, whether the user may play, and the song. */
    public static final class FeeCheckResult {
        private final boolean success;
        private final boolean playable;
        private final com.zaltatro.android.common.entity.KGSong song;

        public FeeCheckResult(boolean success, boolean playable, com.zaltatro.android.common.entity.KGSong song) {
            this.success = success;
            this.playable = playable;
            this.song = song;
        }

        /** The fee server answered about the song. */
        public boolean isSuccess() {
            return success;
        }

        /** The user may play the song now: it is free, or a VIP song while the user's VIP is on. */
        public boolean isVip() {
            return playable;
        }

        public boolean canPlay() {
            return playable;
        }

        /** The song as the server describes it (null when it did not answer). */
        public com.zaltatro.android.common.entity.KGSong getSong() {
            return song;
        }
    }
}
