package com.zaltatro.framework.service.ipc.core.area;

import android.text.TextUtils;

/**
 * Splits an area code text into its numeric parts: "3,12" gives {3, 12}.
 */
public final class AreaCodeParser {

    private AreaCodeParser() {
    }

    /** The parts in order, or null when the text is empty or a part isn't a number. */
    public static int[] parse(String areaInfo) {
        if (TextUtils.isEmpty(areaInfo)) {
            return null;
        }
        String[] parts = areaInfo.trim().split("\\s*[,;|_-]\\s*");
        int[] codes = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                codes[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return codes;
    }
}
