/*
 * Static helpers that read and rewrite ids made of underscore-separated segments, picking segments
 * by their position. Every parser returns a fallback value instead of throwing: -1 or 0 for empty
 * input, too few segments or a non-numeric segment. The two suffix rewriters return the input
 * unchanged when it is empty or has no underscore.
 */
package com.zaltatro.android.common.entity;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

public class GlobalIdUtils {

    /**
     * Replaces everything after the last underscore with "0", so "x_2_15" becomes "x_2_0" and "x_"
     * becomes "x_0"; an id with no underscore comes back as given.
     */
    public static String withZeroSuffix(String globalId){
        if (TextUtils.isEmpty(globalId)) {
            return globalId;
        }
        int lastIndex = globalId.lastIndexOf("_");
        if (lastIndex < 0 || lastIndex > globalId.length()) {
            return globalId;
        }
        return globalId.substring(0, lastIndex) + "_0";
    }

    /**
     * 获取第二段
     */
    public static int parseSecondPart(String globalId) {
        if (TextUtils.isEmpty(globalId))
            return -1;
        // Example: "a_12_b" splits into three parts and yields 12, while "abc" gives one part and
        // returns -1.
        String[] parts = globalId.split("_");
        if (parts.length < 2)
            return -1;
        try {
            // A second segment of "-1" parses to the same value the failure paths return, so
            // callers cannot tell the two apart.
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            DebugLog.logException(e);
            return -1;
        }
    }

    /**
     * 最后段 是否是零结尾
     */
    public static boolean isZeroSuffix(String globalId) {
        if (TextUtils.isEmpty(globalId)) {
            return false;
        }
        // String.split drops trailing empty strings, so "a_" yields one part and returns false,
        // while "a_b_0" returns true.
        String[] blockSplit = globalId.split("_");
        if (blockSplit.length < 2)
            return false;
        if (TextUtils.equals("0", blockSplit[blockSplit.length - 1]))
            return true;
        return false;
    }

    /**
     * Compares the second segment as text, so "x_2_9" is true but "x_02_9" is false.
     */
    public static boolean isType2(String globalId) {
        if (TextUtils.isEmpty(globalId)) {
            return false;
        }
        String[] blockSplit = globalId.split("_");
        if (blockSplit.length < 2)
            return false;
        if (TextUtils.equals("2", blockSplit[1]))
            return true;
        return false;
    }

    /**
     * Example: "a_b_123" gives 123; empty input, fewer than three parts or a non-numeric third
     * part all give 0.
     */
    public static long parseThirdLong(String globalId) {
        if (TextUtils.isEmpty(globalId)) {
            return 0L;
        }
        String[] blockSplit = globalId.split("_");
        if (blockSplit.length < 3)
            return 0L;
        try {
            return Long.parseLong(blockSplit[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Null or empty ids count as local; for any other id, StringUtils.isLocalIdFormat decides.
     */
    public static boolean isLocalId(String globalId){
        if (TextUtils.isEmpty(globalId)) {
            return true;
        }
        if (StringUtils.isLocalIdFormat(globalId))
            return true;
        else
            return false;
    }

    /**
     * Works like withZeroSuffix but writes "1", so "x_2_0" becomes "x_2_1".
     */
    public static String withOneSuffix(String globalId){
        if (TextUtils.isEmpty(globalId)) {
            return globalId;
        }
        int lastIndex = globalId.lastIndexOf("_");
        if (lastIndex < 0 || lastIndex > globalId.length()) {
            return globalId;
        }
        return globalId.substring(0, lastIndex) + "_1";
    }

    public static int parseFourthInt(String globalId) {
        if (TextUtils.isEmpty(globalId))
            return 0;
        String[] parts = globalId.split("_");
        // Only ids of exactly five segments are parsed: "a_b_c_7_e" gives 7, while four or six
        // segments give 0, as does any parse failure.
        if (parts.length == 5) {
            try {
                return Integer.parseInt(parts[3]);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

}
