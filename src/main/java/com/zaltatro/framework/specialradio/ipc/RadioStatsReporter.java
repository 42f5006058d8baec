/*
 * Adds a "t3" entry to a stats map that packs several user preference flags and counters into one
 * encoded string.
 */
package com.zaltatro.framework.specialradio.ipc;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;

import java.util.Map;

public class RadioStatsReporter {
    public static void addT3Stats(Map<String, Object> hashMap) {
        try {
            // The value is nine comma-separated fields in fixed order: four preference flags as 1
            // or 0, the key108 value, the VIP type, two CommonStats ints defaulting to 0, and the
            // user flags; the whole string is then encoded. Any Throwable is swallowed, leaving
            // the map without a new t3 entry.
            hashMap.put("t3", UserAccountUrlUtils.encode((UserPrefs.isFlagOneSet() ? "1" : "0") + "," + (UserPrefs.isFlagTwoSet() ? "1" : "0") + "," + (UserPrefs.isMusicVipActive() ? "1" : "0") + "," + (UserPrefs.isSuperVip() ? "1" : "0") + "," + UserPrefs.getKey108Value() + "," + UserPrefs.getVipType() + "," + CommonStats.getInstance().getInt(39, 0) + "," + CommonStats.getInstance().getInt(25, 0) + "," + UserPrefs.getUserFlags()));
        } catch (Throwable unused) {
        }
    }
}
