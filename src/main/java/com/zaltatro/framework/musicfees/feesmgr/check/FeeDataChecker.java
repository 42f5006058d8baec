package com.zaltatro.framework.musicfees.feesmgr.check;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.feesmgr.data.FeeData;

/** Keeps data that can't be matched to a song, or that has no fee right code, out of the fee manager. */
public class FeeDataChecker {

    public static boolean isInvalid(FeeData data) {
        return data == null || (TextUtils.isEmpty(data.getHash()) && data.getMixId() <= 0) || data.getPrivilege() < 0;
    }
}
