package com.zaltatro.framework.musicfees.check;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

/**
 * The checks that decide whether a track asks the fee server before it plays: by its fee type,
 * the quality asked for and the network.
 */
public class MusicFeeChecker2 {
    /** A VIP song (fee type, as a right code). */
    public static boolean isVipFeeType(int feeType) {
        return MusicFeeUtils.isVipSong(feeType);
    }

    /** 320 kbps or better (the fee levels 4 and 5, highest and super). */
    public static boolean isHighQuality(int fileType, int quality) {
        return MusicFeeUtils.toQualityType(quality) >= 4;
    }

    /** A known track (one with an id) is asked about; an unknown one can't be. */
    public static boolean needsFeeCheck(String musicId, int fileType, int quality) {
        return !TextUtils.isEmpty(musicId);
    }

    /** Off Wi-Fi the query is made only while traffic protection lets the app use the network. */
    public static boolean isAllowedOnCurrentNetwork(String musicId, int fileType, int quality) {
        return NetworkUtils.isTrafficAllowed(KGCommonApplication.getContext());
    }
}
