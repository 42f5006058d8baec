package com.zaltatro.fanxing.stat;

import com.zaltatro.common.apm.ApmDataEnum;

/**
 * The values of one live-service APM record: the record's kind, whether it succeeded, and on
 * failure the error type (te), the place it happened (position) and its code (fs); para, para1,
 * para2 and state are extra values, and the state flag adds state_1 = 5 to the record.
 */
public class ApmParams {

    private final ApmDataEnum dataEnum;
    private boolean success;
    private String te;
    private String position;
    private String fs;
    private String state;
    private String para;
    private String para1;
    private String para2;
    private boolean stateFlag;

    public ApmParams(ApmDataEnum dataEnum) {
        this.dataEnum = dataEnum;
    }

    public ApmDataEnum getDataEnum() {
        return dataEnum;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTe() {
        return te;
    }

    public void setTe(String te) {
        this.te = te;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPara() {
        return para;
    }

    /** Sets para. */
    public void setParam(String para) {
        this.para = para;
    }

    public String getPara1() {
        return para1;
    }

    public void setPara1(String para1) {
        this.para1 = para1;
    }

    public String getPara2() {
        return para2;
    }

    public void setPara2(String para2) {
        this.para2 = para2;
    }

    public boolean hasStateFlag() {
        return stateFlag;
    }

    public void setStateFlag(boolean stateFlag) {
        this.stateFlag = stateFlag;
    }
}
