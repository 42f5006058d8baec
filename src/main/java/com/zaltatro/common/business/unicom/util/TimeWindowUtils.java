package com.zaltatro.common.business.unicom.util;

import android.text.TextUtils;

import com.zaltatro.sim.ImsiInfo;

/**
 * SIM operator and date-window checks used by the carrier free-flow pages: which card carries data,
 * which operator an IMSI belongs to (by its MCC+MNC prefix), and whether two stored day / month
 * stamps ("yyyyMMdd" / "yyyyMM", see SimFlowInfo) fall in the same window.
 */
public class TimeWindowUtils {

    /** The IMSI of the card whose data state is "2" (the active data card); card 0 otherwise. */
    public static String getActiveImsi(ImsiInfo info) {
        if (info == null) {
            return "";
        }
        if ("2".equals(info.getDataState1()) && !TextUtils.isEmpty(info.getImsi1())) {
            return info.getImsi1();
        }
        return info.getImsi0() == null ? "" : info.getImsi0();
    }

    public static boolean isChinaMobile(String imsi) {
        return hasPrefix(imsi, "46000", "46002", "46004", "46007", "46008");
    }

    public static boolean isChinaUnicom(String imsi) {
        return hasPrefix(imsi, "46001", "46006", "46009");
    }

    public static boolean isChinaTelecom(String imsi) {
        return hasPrefix(imsi, "46003", "46005", "46011");
    }

    public static boolean isSameDay(String dayDate, String otherDayDate) {
        return !TextUtils.isEmpty(dayDate) && dayDate.equals(otherDayDate);
    }

    public static boolean isSameMonth(String monthDate, String otherMonthDate) {
        return !TextUtils.isEmpty(monthDate) && monthDate.equals(otherMonthDate);
    }

    /**
     * The key of the current day's window ("yyyyMMdd") for a plan query; empty while the phone has
     * no token from the carrier's plan service, since no query can be made without one.
     */
    public static String getWindowKey() {
        if (TextUtils.isEmpty(com.zaltatro.common.business.unicom.UnicomAccount.getInstance().getMobileToken())) {
            return "";
        }
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
    }

    /** The time of a plan request or of a saved answer, as "yyyyMMddHHmmss". */
    public static String getCurrentTime() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date());
    }

    /** Whether a plan query can be made now: only within a day's window (see getWindowKey). */
    public static boolean isInTimeWindow() {
        return !TextUtils.isEmpty(getWindowKey());
    }

    private static boolean hasPrefix(String imsi, String... prefixes) {
        if (TextUtils.isEmpty(imsi)) {
            return false;
        }
        for (String prefix : prefixes) {
            if (imsi.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
