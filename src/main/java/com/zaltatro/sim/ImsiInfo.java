/*
 * ImsiInfo holds what is known about up to two SIM slots: an IMSI and a data-state string for
 * each, plus a dual-SIM flag. SimInfoProvider fills it and hands it out. The class itself performs
 * no checks on the values.
 */
package com.zaltatro.sim;

/**
 * SIM 卡信息
 */
public class ImsiInfo {

    /* SIM 卡 0 */
    private String imsi0;

    /* SIM 卡 1 */
    private String imsi1;

    /* SIM_0 数据卡状态 */
    private String dataState0;

    /* SIM_1 数据卡状态 */
    private String dataState1;

    /* 是否是双卡 */
    private boolean doubleSim = false;

    public String getImsi0() {
        return imsi0;
    }

    public void setImsi0(String imsi0) {
        this.imsi0 = imsi0;
    }

    public String getImsi1() {
        return imsi1;
    }

    public void setImsi1(String imsi1) {
        this.imsi1 = imsi1;
    }

    public String getDataState0() {
        return dataState0;
    }

    public void setDataState0(String dataState0) {
        this.dataState0 = dataState0;
    }

    public String getDataState1() {
        return dataState1;
    }

    public void setDataState1(String dataState1) {
        this.dataState1 = dataState1;
    }

    public boolean isDoubleSim() {
        return doubleSim;
    }

    public void setDoubleSim(boolean doubleSim) {
        this.doubleSim = doubleSim;
    }

    @Override
    public String toString() {
        return "IMSIInfo{" +
                "imsi0='" + imsi0 + '\'' +
                ", imsi1='" + imsi1 + '\'' +
                ", dataState_0='" + dataState0 + '\'' +
                ", dataState_1='" + dataState1 + '\'' +
                ", isDoubleSim=" + doubleSim +
                '}';
    }

    /**
     * 重置数据
     */
    public void reset() {
        // Uses empty strings rather than null, so toString afterwards prints '' for each field
        // instead of null.
        setImsi0("");
        setDataState0("");
        setImsi1("");
        setDataState1("");
        setDoubleSim(false);
    }
}
