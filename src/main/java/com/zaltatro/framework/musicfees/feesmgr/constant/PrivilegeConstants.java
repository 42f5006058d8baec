package com.zaltatro.framework.musicfees.feesmgr.constant;

/**
 * Right codes that the song lists deliver with each song (see MusicFeeUtils).
 */
public class PrivilegeConstants {
    /** A song delivered without a right code: read as free, as a missing code is elsewhere. */
    public static final int DEFAULT_PRIVILEGE = 0;
}
