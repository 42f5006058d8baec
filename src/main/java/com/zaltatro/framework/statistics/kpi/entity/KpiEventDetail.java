/*
 * Holds the detail of one event step: a label, a result flag and begin and end times that stay -1
 * until set; a KpiEvent holds it through setDetail, and copyEvent shares the same instance.
 */
package com.zaltatro.framework.statistics.kpi.entity;

public class KpiEventDetail {
    // 站点
    private String label;
    // 结果正确与否
    private boolean flag;
    // 开始时间
    private int begin = -1;
    // 结束时间
    private int end = -1;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

}
