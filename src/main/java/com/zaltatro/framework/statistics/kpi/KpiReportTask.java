package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

/**
 * A KPI entity reported from a screen; its fields are sent as KpiEntityTask sends them.
 */
public class KpiReportTask extends KpiEntityTask {
    public KpiReportTask(Context context, Object entity) {
        super(entity);
        mContext = context;
    }
}
