package com.zaltatro.framework.musicfees.feesmgr.flowzone;

import com.zaltatro.framework.musicfees.feesmgr.constant.PrivilegeConstants;

/**
 * Trans-mode values of a cloud-list song (SongTransParam).
 */
public class FlowZoneUtils {
    /** A song whose list entry gives no right code, like CloudListConverterFactory's default. */
    public static final int DEFAULT_TRANS_MODE = PrivilegeConstants.DEFAULT_PRIVILEGE;
}
