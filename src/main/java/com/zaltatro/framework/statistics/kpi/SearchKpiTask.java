package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.StatisticsManager;

/**
 * Reports a search KPI: the entry into search, or the record of a search of the all tab, each of
 * its fields under its own name.
 */
public class SearchKpiTask extends KpiEntityTask {
    public static final int TYPE_SEARCH = 1;

    public SearchKpiTask(Object record) {
        super(record);
    }

    public SearchKpiTask(Context context, Object entity) {
        super(entity);
    }

    public boolean submit() {
        return StatisticsManager.submit(this);
    }
}
