package com.zaltatro.common.business.chinanet.entity;

/** A telecom free-flow order state as the server (or the order page) answers it. */
public class TelecomFreeEntity {

    private String code;
    private int status;
    private String phoneNum;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
