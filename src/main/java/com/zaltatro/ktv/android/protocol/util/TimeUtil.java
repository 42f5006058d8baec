package com.zaltatro.ktv.android.protocol.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the K-song part writes them into names, e.g. of a recording's file. */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Now, to the second, as yyyyMMddHHmmss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
