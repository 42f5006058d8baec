/*
 * Decides whether any condition group of a TaskBucket is satisfied by the values from a
 * ValueProvider. matchAnyGroup tries the groups in array order and returns the first matching
 * group's result. matchGroup requires every condition in a group to pass TaskRules.match, except
 * those whose algo is "accumulate". For those, the provider's value is parsed and returned as the
 * Integer half of the pair. Every false result carries 0.
 */
package com.zaltatro.framework.tasksys.coupon;

import android.util.Pair;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.tasksys.TaskRules;
import com.zaltatro.framework.tasksys.entity.ConditionItem;
import com.zaltatro.framework.tasksys.entity.TaskBucket;

import java.util.HashMap;
import java.util.Iterator;

public class ConditionChecker {
    public static Pair<Boolean, Integer> matchAnyGroup(TaskBucket taskBucket,
            ValueProvider valueProvider) {
        // This (false, 0) result covers a null bucket, a missing or not-ready provider, no groups,
        // and no group matching.
        Pair<Boolean, Integer> reuslt = new Pair(Boolean.valueOf(false), 0);
        if (taskBucket == null) {
            return reuslt;
        }
        if (valueProvider == null || !valueProvider.isReady()) {
            return reuslt;
        }
        HashMap<String, ConditionItem>[] groups = taskBucket.getMaps();
        if ((groups == null) || (groups.length == 0)) {
            return reuslt;
        }
        int j = groups.length;
        // The first matching group wins, and later groups are not checked.
        for (int i = 0; i < j; i++) {
            Pair<Boolean, Integer> matchReuslt = matchGroup(groups[i], valueProvider);
            if (matchReuslt.first) {
                return matchReuslt;
            }
        }
        return reuslt;
    }

    /**
     * Example: a group with an accumulate key whose provider value is "3", plus one other key that
     * matches, gives (true, 3). If the value is "abc" instead, it gives (true, 1). A null or empty
     * group gives (false, 0), so it never matches.
     */
    public static Pair<Boolean, Integer> matchGroup(HashMap<String, ConditionItem> conditions,
            ValueProvider valueProvider) {
        Boolean booleanValue = false;
        // Starts at 1, so a matching group with no accumulate condition reports 1.
        int accumulateValue = 1;
        Pair<Boolean, Integer> reuslt = new Pair(booleanValue, Integer.valueOf(0));
        if ((conditions == null) || (conditions.size() == 0)) {
            return reuslt;
        }
        Iterator<String> iterator = conditions.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key == null) {
                continue;
            }
            ConditionItem conditionItem = conditions.get(key);
            String matchValue = conditionItem.getMatchValue();
            String algo = conditionItem.getAlgo();
            String targetValue = valueProvider.getValue(key);
            if ("accumulate".equalsIgnoreCase(algo)) {
                try {
                    if (DebugLog.isDebug) {
                        DebugLog.print("jd-log", "targetValue:" + targetValue);
                    }
                    // A null or non-numeric value throws and falls back to 1. With several
                    // accumulate keys, the last one visited wins, and HashMap iteration order is
                    // not specified.
                    accumulateValue = Integer.valueOf(targetValue);
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.printError("jd-log", "累计值不是数字：" + e.toString());
                    }
                    // 累计值无法解析时恢复默认值
                    accumulateValue = 1;
                }
                // Accumulate conditions never make a group fail.
                continue;
            }
            if (!TaskRules.match(targetValue, key, matchValue, algo)) {
                if (DebugLog.isDebug) {
                    DebugLog.print("jd-log",
                            "key:" + key + " matchValue:" + matchValue + " 不匹配");
                }
                // The first condition that fails ends the check with (false, 0).
                return reuslt;
            }
        }
        return new Pair(true, accumulateValue);
    }

    /**
     * isReady gates all matching. getValue supplies the text for a condition key, which is
     * compared by TaskRules or, for accumulate keys, parsed as an integer.
     */
    public static abstract interface ValueProvider {
        abstract boolean isReady();

        abstract String getValue(String name);
    }
}
