package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

/**
 * A KPI click, sent with the fields of its entity.
 */
public class KpiClickTask extends KpiEntityTask {
    public KpiClickTask(KpiEntity entity) {
        super(entity);
        mItem = KpiEvents.CLICK;
        mType = KpiEvents.CLICK.getId();
    }
}
