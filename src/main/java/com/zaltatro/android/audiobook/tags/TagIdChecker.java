/*
 * Classifies tag id strings against two fixed groups and one default id, comparing without regard
 * to case. A null or empty id is never in either group and never the default.
 */
package com.zaltatro.android.audiobook.tags;

import android.text.TextUtils;

public class TagIdChecker {

    private static String[] firstTagIds = new String[]{
            "906", "932", "931", "933", "1039", "928"};

    private static String[] secondTagIds = new String[]{
            "1092", "1100", "1070", "1028", "1073"};

    /**
     * The two groups share no id, so at most one of the checks can match.
     */
    public static boolean isKnownTag(String tagId) {
        return isInFirstGroup(tagId) || isInSecondGroup(tagId);
    }

    public static boolean isInFirstGroup(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return false;
        }
        for (String id : firstTagIds) {
            if (tagId.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInSecondGroup(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return false;
        }
        for (String id : secondTagIds) {
            if (tagId.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The default id also appears in the first group, so a true result here means isInFirstGroup
     * is true as well.
     */
    public static boolean isDefaultTag(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return false;
        }
        return tagId.equalsIgnoreCase("906");
    }
}
