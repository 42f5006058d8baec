package com.zaltatro.common.utils;

/** Facts about this build and device that decide what the start guide shows. */
public class DeviceModelUtil {

    /** The app version that a guide shown now is stamped with: the version code. */
    public static int getFixedVersion() {
        return DisplayUtils.getVersionCode();
    }
}
