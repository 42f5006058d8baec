package com.zaltatro.framework.tasksys;

import android.text.TextUtils;

/**
 * The rules a metric condition compares a reported value with: "eq" (the default for an empty
 * rule), "neq", "in" (one of the comma-separated values), "contains", and the number rules "gt",
 * "gte", "lt", "lte". A missing reported value, an unknown rule, or a number rule on text that is no
 * number doesn't match.
 */
public class TaskRules {

    public static boolean match(String targetValue, String key, String matchValue, String algo) {
        if (targetValue == null || matchValue == null) {
            return false;
        }
        String rule = TextUtils.isEmpty(algo) ? "eq" : algo.toLowerCase();
        switch (rule) {
            case "eq":
                return matchValue.equals(targetValue);
            case "neq":
                return !matchValue.equals(targetValue);
            case "in":
                for (String one : matchValue.split(",")) {
                    if (one.trim().equals(targetValue)) {
                        return true;
                    }
                }
                return false;
            case "contains":
                return targetValue.contains(matchValue);
            case "gt":
            case "gte":
            case "lt":
            case "lte":
                return compareNumbers(targetValue, matchValue, rule);
            default:
                return false;
        }
    }

    private static boolean compareNumbers(String targetValue, String matchValue, String rule) {
        double target;
        double wanted;
        try {
            target = Double.parseDouble(targetValue.trim());
            wanted = Double.parseDouble(matchValue.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        switch (rule) {
            case "gt":
                return target > wanted;
            case "gte":
                return target >= wanted;
            case "lt":
                return target < wanted;
            default:
                return target <= wanted;
        }
    }
}
