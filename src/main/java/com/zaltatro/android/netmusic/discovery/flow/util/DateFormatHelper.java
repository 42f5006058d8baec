package com.zaltatro.android.netmusic.discovery.flow.util;

import com.zaltatro.common.utils.DateUtils2;

import java.util.Date;

/**
 * Writes the dates the lists show (a song's publish day) as "yyyy-MM-dd".
 */
public class DateFormatHelper {
    private static final DateFormatHelper INSTANCE = new DateFormatHelper();
    private static final String PATTERN = "yyyy-MM-dd";

    public static DateFormatHelper getInstance() {
        return INSTANCE;
    }

    /** The day of the date; "" for none. */
    public String format(Date date) {
        return DateUtils2.format(date, PATTERN);
    }
}
