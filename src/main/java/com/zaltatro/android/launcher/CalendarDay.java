/*
 * Keeps one lazily created, process-wide snapshot of the current date and serves its day of month
 * as a cached two-digit string. The holder class delays construction until getInstance is first
 * called.
 */
package com.zaltatro.android.launcher;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * 缓存日历
 */
public class CalendarDay {

    private Calendar calendar;
    private String dayText;
    private int dayOfMonth;

    /**
     * The day of month is read once here, so it stays fixed for the life of the process.
     */
    private CalendarDay() {

        if (calendar == null) {
            calendar = Calendar.getInstance();
            long timeInMillis = System.currentTimeMillis();
            calendar.setTimeInMillis(timeInMillis);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

    }

    public static CalendarDay getInstance() {
        return InstanceHolder.instance;
    }

    public String getDayText() {
        if (!TextUtils.isEmpty(dayText)) {
            return dayText;
        }
        // Zero-padded, so day 7 becomes "07". The result is cached and reused on later calls.
        dayText = String.format("%02d", dayOfMonth);
        return dayText;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    private static final class InstanceHolder {
        private static final CalendarDay instance = new CalendarDay();
    }

}
