package com.zaltatro.framework.musicfees.check;

import android.text.TextUtils;

import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

/**
 * Judges the fee fields that the song lists and the fee server deliver, by the right codes of
 * com.zaltatro.framework.musicfees.MusicFeeUtils (low four bits: 0 free, 1 VIP, 2 must buy, 3 no
 * rights). Nothing here grants a right: a song that must be bought stays so.
 */
public class MusicFeesChecker2 {
    /** The resource type of a plain song, the one whose fee the song's own right code tells. */
    private static final String TYPE_AUDIO = "audio";

    private static int feeCode(int privilege) {
        return com.zaltatro.framework.musicfees.MusicFeeUtils.feeCode(privilege);
    }

    /**
     * Whether the delivered resource type (rp_type and alike) is a plain song's: an empty type
     * counts as one, as the song lists leave it out for songs.
     */
    public static boolean checkFeeType(String type) {
        return TextUtils.isEmpty(type) || TYPE_AUDIO.equalsIgnoreCase(type);
    }

    /** The same judgement for a song's fee check key. */
    public static boolean check(String feeCheckKey) {
        return checkFeeType(feeCheckKey);
    }

    /** No rights on the song: it can be neither played nor bought. */
    public static boolean isBlocked(int checkCode) {
        return feeCode(checkCode) == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_BLOCKED;
    }

    /**
     * Whether a song that the server marks for buying is exempt from paying: only when its own
     * right code says free. The pay type and the music package don't exempt it on their own.
     */
    public static boolean isExempt(int payType, int privilege, String packageInfo) {
        return feeCode(privilege) == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_FREE;
    }

    /** The song must be bought, by the fee server's answer for it. */
    public static boolean checkSongFee(SongInfo2 songInfo2) {
        return songInfo2 != null
                && feeCode(songInfo2.getPrivilege()) == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_BUY;
    }

    /** A song under the music-pack copyright: downloading it needs the VIP. */
    public static boolean isNewCopyright(SongInfo2 songInfo2) {
        return songInfo2 != null
                && feeCode(songInfo2.getPrivilege()) == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_VIP;
    }

    /** The song lists' old_cpy value: 1 marks a song under the old copyright (-1 or 0: not). */
    public static boolean isOldCopyright(int oldCpy) {
        return oldCpy == 1;
    }

    /** A VIP song shows the VIP badge on its fee tip instead of a price. */
    public static boolean useVipBadge(int privilege, int payType) {
        return feeCode(privilege) == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_VIP;
    }

    /** A fee type of 0 is free; any other asks for the VIP or a purchase. */
    public static boolean isFreeType(int feeType) {
        return feeType == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_FREE;
    }

    /** Whether the song may be downloaded without paying: only a free one. */
    public static boolean canDownload(int privilege, int payType) {
        return feeCode(privilege) == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_FREE;
    }

    /** An audio book program that asks for the VIP or a purchase. */
    public static boolean isFeeAudio(int privilege, int payType) {
        int code = feeCode(privilege);
        return code == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_VIP
                || code == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_BUY;
    }

    /** A program that anyone may listen to: free by its right code. */
    public static boolean isFreeListen(int privilege, int payType) {
        return feeCode(privilege) == com.zaltatro.framework.musicfees.MusicFeeUtils.FEE_FREE;
    }

    /** The delivered switch that stops all playing of songs; play is allowed without config. */
    private static final com.zaltatro.common.config.ConfigKey PLAY_FORBIDDEN =
            new com.zaltatro.common.config.ConfigKey("music_fee_play_forbidden");
    /** The delivered highest bit rate (kbps) that may be played; 0 or no config sets no limit. */
    private static final com.zaltatro.common.config.ConfigKey MAX_PLAY_BITRATE =
            new com.zaltatro.common.config.ConfigKey("music_fee_max_play_bitrate");

    /** Whether the delivered config forbids playing songs. */
    public static boolean isPlayForbidden() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getInt(PLAY_FORBIDDEN, 0) == 1;
    }

    /** Whether a file of this bit rate is above the delivered limit of playable bit rates. */
    public static boolean isQualityForbidden(int bitRate) {
        int max = com.zaltatro.common.config.ConfigManager.getInstance().getInt(MAX_PLAY_BITRATE, 0);
        return max > 0 && bitRate > max;
    }

    /** A song with a price: a price type set and a fee value above 0. */
    public static boolean checkPriceRange(int priceType, int feeValue) {
        return priceType != 0 && feeValue > 0;
    }

    /** The song's copyright flag allows only a trial part of it (flag 1). */
    public static boolean checkTrial(int copyrightFlag) {
        return copyrightFlag == 1;
    }
}
