package com.zaltatro.common.business.unicom.entity;

/** The carrier plan service's answer about the phone's plan: its result code and the plan's state. */
public class UnicomResponse {
    private String code;
    private int state;

    public UnicomResponse(String code, int state) {
        this.code = code;
        this.state = state;
    }

    /** "000000" on success, the service's error code otherwise; empty when no answer came. */
    public String getCode() {
        return code;
    }

    public int getState() {
        return state;
    }
}
