package com.zaltatro.common.business.unicom.entity;

/**
 * A phone number's plan status as the carrier plan service answers it: the result code ("000000"
 * when answered), whether the plan is open and its status code (1 ordered).
 */
public class UnicomStatusInfo {
    private String resultCode;
    private String phoneNumber;
    private boolean opened;
    private int status;

    public String getResultCode() {
        return resultCode;
    }

    public boolean isOpened() {
        return opened;
    }

    public int getStatus() {
        return status;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
