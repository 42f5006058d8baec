package com.zaltatro.android.common.entity;

import com.zaltatro.framework.musicfees.MusicFeeUtils;

/**
 * Reads a song's privilege code: whether the server grants any right on it.
 */
public class PrivilegeHelper {

    /** A privilege is valid when the song has rights on it (it isn't blocked). */
    public static boolean isValid(int privilege) {
        return !MusicFeeUtils.isBlocked(privilege);
    }
}
