package com.zaltatro.android.voicehelper.util;

/** A device firmware's version number as the user reads it: 10203 is "1.2.3" (two digits a part). */
public final class FirmwareVersion {
    private FirmwareVersion() {
    }

    public static String format(long version) {
        return (version / 10000) + "." + (version / 100 % 100) + "." + (version % 100);
    }
}
