/*
 * Decides whether a top pop-up may show, either at all or for one flag bit, from a caller-managed
 * list of FilterCondition objects checked in insertion order.
 */
package com.zaltatro.android.app.player.toppop.filter;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ShowFilter {

    private List<FilterCondition> filters = new ArrayList<>();

    public void clearFilters() {
        filters.clear();
    }

    public void addFilter(FilterCondition filterCondition) {
        if (filterCondition != null)
            filters.add(filterCondition);
    }

    /**
     * True as soon as any condition is blocking; an empty list never blocks.
     */
    public boolean isBlocked() {
        for (FilterCondition filterCondition : filters) {
            if (filterCondition.isBlocking()) {
                if (DebugLog.isDebug) {
                    DebugLog.log("TopPopShowFilter", String.format("method:isNotShowPop().filterCondition name:%s", filterCondition.getName()));
                }
                return true;
            }
        }
        return false;
    }

    public boolean canShowFlag4() {
        return checkFlag(4);
    }

    public boolean canShowFlag2() {
        return checkFlag(2);
    }

    public boolean canShowFlag8() {
        return checkFlag(8);
    }

    public boolean canShowFlag1() {
        return checkFlag(1);
    }

    public boolean canShowFlag16() {
        return checkFlag(16);
    }

    /**
     * Every condition must be non-blocking and have all bits of id set in getFlag(); an empty list
     * allows every flag. E.g. a condition returning 27 lacks bit 4, so canShowFlag4 fails.
     */
    private boolean checkFlag(int id) {
        for (FilterCondition filterCondition : filters) {
            if (filterCondition.isBlocking()) {
                if (DebugLog.isDebug) {
                    DebugLog.log("TopPopShowFilter", String.format("method:flagCanShow().onNotShowPop.filterCondition name:%s", filterCondition.getName()));
                }
                return false;
            }
            if (!matchesFlag(filterCondition, id)) {
                if (DebugLog.isDebug) {
                    DebugLog.log("TopPopShowFilter", String.format("method:flagCanShow().containFlag.filterCondition name:%s,flag:%s", filterCondition.getName(), id));
                }
                return false;
            }
        }
        return true;
    }

    private boolean matchesFlag(FilterCondition filterCondition, int id) {
        return (filterCondition.getFlag() & id) == id;
    }

    public static abstract class FilterCondition {
        /**
         * The default 31 sets bits 1, 2, 4, 8 and 16, so a condition that keeps it passes every
         * canShowFlag check.
         */
        public int getFlag() {
            // flag 默认全部可见，当要单独过滤某种view时可叠加filter
            return 31;
        }

        public abstract boolean isBlocking();// 是否阻止当前弹窗

        public abstract String getName();
    }
}
