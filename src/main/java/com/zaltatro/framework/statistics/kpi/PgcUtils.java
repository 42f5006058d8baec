package com.zaltatro.framework.statistics.kpi;

import android.text.TextUtils;

/** The PGC (channel content) id that a page path carries as "pgc=N". */
public class PgcUtils {

    /** The id after the path's last "pgc=", or -1 when it has none. */
    public static int parsePgc(String pagePath) {
        if (TextUtils.isEmpty(pagePath)) {
            return -1;
        }
        int start = pagePath.lastIndexOf("pgc=");
        if (start < 0) {
            return -1;
        }
        start += 4;
        int end = start;
        while (end < pagePath.length() && Character.isDigit(pagePath.charAt(end))) {
            end++;
        }
        if (end == start) {
            return -1;
        }
        try {
            return Integer.parseInt(pagePath.substring(start, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
