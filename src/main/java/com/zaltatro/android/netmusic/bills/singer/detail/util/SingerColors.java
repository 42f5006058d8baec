/*
 * Static helpers for the singer detail pages: skin-dependent colours, a trace event tagged with
 * the singer id, and a date normaliser that rewrites year, month and day strings as yyyy-MM-dd.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.util;

import android.graphics.Color;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSubFragment;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SingerColors {

    public static int getBoldLineColor() {
        // White and solid skins get fixed colours; every other skin takes BOLD_LINE from the skin
        // manager.
        if (SkinUtils.isWhiteSkin() || SkinUtils.isSolidSkin()) {
            return Color.parseColor("#FFFFFF");
        }
        return SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
    }

    public static int getBackgroundColor() {
        if (SkinUtils.isWhiteSkin() || SkinUtils.isSolidSkin()) {
            return Color.parseColor("#FAFAFA");
        }
        // 0 is fully transparent in ARGB, so other skins get no background colour.
        return 0;
    }

    public static StatisticsEvent buildSingerTrace(EasyTraceEvent traceType, DelegateFragment f, long mid) {
        // The singer id stays 0 unless the fragment is a SingerDetailSubFragment.
        long singerId = 0;
        if (f instanceof SingerDetailSubFragment) {
            singerId = ((SingerDetailSubFragment) f).getSingerId();
        }
        return new EasyTraceTask(traceType).setSvar2(String.valueOf(singerId)).setAbsSvar3(String.valueOf(mid));
    }

    public static String normalizeDate(String date) {
        if (StringUtils.isEmpty(date))
            return "";
        // Splits on a colon, space, slash or dash. For example, "2019/3/5 10:00" gives 2019, 3, 5,
        // 10, 00 and returns "2019-03-05" if DateUtils2 accepts the date. A date it rejects
        // returns only the year. A year that is non-numeric or not positive gives "", and fewer
        // than three parts, as in "2019", return the input unchanged.
        String[] datas = date.split(":| |/|-");
        if (datas != null && datas.length >= 3) {
            int year = parseIntSafe(datas[0]);
            if (year <= 0) {
                return "";
            }
            int month = parseIntSafe(datas[1]);
            int day = parseIntSafe(datas[2]);
            if (!DateUtils2.isValidDate(year, month, day))
                return String.valueOf(year);
            else {
                String s_month, s_day;
                // Single-digit months and days get a leading zero.
                if (month < 10)
                    s_month = "0" + month;
                else
                    s_month = String.valueOf(month);
                if (day < 10)
                    s_day = "0" + day;
                else
                    s_day = String.valueOf(day);
                return year + "-" + s_month + "-" + s_day;
            }
        } else {
            return date;
        }
    }

    /**
     * Unparsable text prints the stack trace and yields 0.
     */
    private static int parseIntSafe(String str) {
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
