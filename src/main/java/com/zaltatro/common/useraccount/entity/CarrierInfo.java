package com.zaltatro.common.useraccount.entity;

/**
 * The phone number that the carrier's number check of one-tap sign-in reports, masked as the
 * carrier gives it, and the operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown.
 */
public class CarrierInfo {
    public int operatorType;
    public String phoneNumber;

    public CarrierInfo() {
    }

    public CarrierInfo(int operatorType, String phoneNumber) {
        this.operatorType = operatorType;
        this.phoneNumber = phoneNumber;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMobile() {
        return phoneNumber;
    }
}
