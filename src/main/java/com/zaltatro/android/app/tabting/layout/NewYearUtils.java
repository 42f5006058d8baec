/*
 * Returns a lunar-calendar day label for today, read from CalendarDay's calendar, or null. Labels
 * exist only for a fixed run of days in one hard-coded year, a run that ends on the first day of
 * the following month; debug logs record the year, month, day and result.
 */
package com.zaltatro.android.app.tabting.layout;

import com.zaltatro.android.launcher.CalendarDay;
import com.zaltatro.common.utils.DebugLog;

import java.util.Calendar;

public class NewYearUtils {

    public static String getLunarDayName() {
        Calendar calendar = CalendarDay.getInstance().getCalendar();
        int currentYear = calendar.get(Calendar.YEAR);

        if (DebugLog.isEnabled()) {
            DebugLog.w("new_year", "当前年:" + currentYear);
        }

        String lunarDay = null;
        // Every other year skips all checks and returns null.
        if (currentYear == 2020) {
            int month = calendar.get(Calendar.MONTH) + 1; // java月份从0开始
            DebugLog.w("new_year", "当前月:" + month);
            if (month == 1) {
                DebugLog.w("new_year", "当前天:" + calendar.get(Calendar.DAY_OF_MONTH));

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Each listed day maps to one label; an unlisted day leaves lunarDay null.
                switch (day) {
                    case 24:
                        lunarDay = "大年三十";
                        break;
                    case 25:
                        lunarDay = "正月初一";
                        break;
                    case 26:
                        lunarDay = "正月初二";
                        break;
                    case 27:
                        lunarDay = "正月初三";
                        break;
                    case 28:
                        lunarDay = "正月初四";
                        break;
                    case 29:
                        lunarDay = "正月初五";
                        break;
                    case 30:
                        lunarDay = "正月初六";
                        break;
                    case 31:
                        lunarDay = "正月初七";
                        break;

                }
            } else if (month == 2 && calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                lunarDay = "正月初八";
            }
        }

        if (DebugLog.isEnabled()) {
            DebugLog.w("new_year", "当前农历:" + lunarDay);
        }

        // Null is the normal result on every day without a label, so callers must handle it.
        return lunarDay;
    }

}
