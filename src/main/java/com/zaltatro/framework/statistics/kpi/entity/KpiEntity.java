package com.zaltatro.framework.statistics.kpi.entity;

/**
 * A KPI click: the page it happened on, where the user came from and what was clicked; reported
 * by KpiClickTask with each field under its own name.
 */
public class KpiEntity {
    int pageId;
    int fromId;
    int typeId;

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
