package com.zaltatro.common.module.dlna.tools;

import com.zaltatro.common.utils.DebugLog;

/**
 * Flags of the PC-client renderer (the desktop client acting as a DLNA renderer): whether the
 * feature is switched on, whether a PC renderer plays now, and the listen-part offset of the song
 * sent to it.
 */
public final class IDLNATools {
    private static volatile boolean kgpcSwitchOn;
    private static volatile boolean kgpcUsing;
    private static volatile int kgpcListenPartHashOffset;

    private IDLNATools() {
    }

    public static boolean isKGPCSwitchOn() {
        return kgpcSwitchOn;
    }

    public static void setKGPCSwitchOn(boolean on) {
        kgpcSwitchOn = on;
    }

    public static boolean isKGPCUsing() {
        return kgpcUsing;
    }

    public static void setKGPCUsing(boolean using) {
        kgpcUsing = using;
    }

    public static int getKGPCListenPartHashOffset() {
        return kgpcListenPartHashOffset;
    }

    public static void setKGPCListenPartHashOffset(int offset) {
        kgpcListenPartHashOffset = offset;
    }

    /** Logs the search statistics; the search runs in MusicPlayerCore. */
    public static void sSearchDeviceStatisticsByDLNATask() {
        if (DebugLog.isDebug) {
            DebugLog.debug("IDLNATools", "search device statistics, pc switch " + kgpcSwitchOn);
        }
    }
}
