package com.zaltatro.framework.musicfees.check;

import com.zaltatro.framework.musicfees.MusicFeeUtils;

/** Reads a song's privilege flag: whether it marks a VIP song (see MusicFeeUtils' fee codes). */
public class VipFlagChecker {

    public static boolean isVip(int privilegeFlag) {
        return MusicFeeUtils.isVipSong(privilegeFlag);
    }
}
