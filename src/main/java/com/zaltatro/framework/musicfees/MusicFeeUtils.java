package com.zaltatro.framework.musicfees;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;

/**
 * Judges a song's fee state for the screens: whether it is free, a VIP song, one that must be
 * bought, or one without rights. It reads the right code that the song lists deliver with each song
 * (its privilege, or the fee or charge type copied from it); its low four bits are the right at
 * standard quality, the higher nibbles those of the better qualities.
 * A song without fee info (code 0, or no bean at all) is free. Nothing here grants a right: a song
 * that must be bought stays so until the server delivers a new code for it.
 */
public class MusicFeeUtils {
    /** No fee: anyone may play and download it. */
    public static final int FEE_FREE = 0;
    /** Played and downloaded with a music VIP. */
    public static final int FEE_VIP = 1;
    /** Must be bought, as a single song or with its album. */
    public static final int FEE_BUY = 2;
    /** No rights on it: it can't be played. */
    public static final int FEE_BLOCKED = 3;

    /** The right at standard quality. */
    public static int feeCode(int privilege) {
        return privilege & 15;
    }

    public static boolean isFree(int privilege) {
        return feeCode(privilege) == FEE_FREE;
    }

    /** A VIP song or one that must be bought. */
    public static boolean isFeeSong(int privilege) {
        int code = feeCode(privilege);
        return code == FEE_VIP || code == FEE_BUY;
    }

    /**
     * Whether the goods (an MV's or album's single purchase) are bought. Purchases are made and
     * kept by the billing service, which is not part of the app: without its answer the goods
     * count as unpaid.
     */
    public static boolean isPurchased(int goodsId) {
        return false;
    }

    public static boolean isVipSong(int privilege) {
        return feeCode(privilege) == FEE_VIP;
    }

    public static boolean isVipOnly(int privilege) {
        return isVipSong(privilege);
    }

    public static boolean isNeedBuy(int privilege) {
        return feeCode(privilege) == FEE_BUY;
    }

    public static boolean needBuy(int privilege) {
        return isNeedBuy(privilege);
    }

    public static boolean isBlocked(int privilege) {
        return feeCode(privilege) == FEE_BLOCKED;
    }

    public static boolean isFree(FeeSongBean bean) {
        return bean == null || isFree(bean.privilege);
    }

    public static boolean isFeeSong(FeeSongBean bean) {
        return bean != null && isFeeSong(bean.privilege);
    }

    public static boolean isVipSong(FeeSongBean bean) {
        return bean != null && isVipSong(bean.privilege);
    }

    public static boolean isVipOnly(FeeSongBean bean) {
        return bean != null && isVipOnly(bean.privilege);
    }

    public static boolean isNeedBuy(FeeSongBean bean) {
        return bean != null && isNeedBuy(bean.privilege);
    }

    /** Neither to be bought nor without rights; a VIP song still asks for the VIP on playing. */
    public static boolean canPlay(FeeSongBean bean) {
        return bean == null || !(isNeedBuy(bean.privilege) || isBlocked(bean.privilege));
    }

    /**
     * Whether the user may play the song now: a free one, or a VIP song while the music VIP is
     * active. A song to be bought stays unpaid (see isPurchased), one without rights is blocked.
     */
    public static boolean hasPlayPrivilege(SongInfo2 song) {
        if (song == null || isFree(song.getPrivilege())) {
            return true;
        }
        return isVipSong(song.getPrivilege()) && UserPrefs.isMusicVipActive();
    }

    /** Whether the fee info that a fee task resolved lets its song go on. */
    public static boolean isAllowed(SongInfo2 song) {
        return hasPlayPrivilege(song);
    }
}
