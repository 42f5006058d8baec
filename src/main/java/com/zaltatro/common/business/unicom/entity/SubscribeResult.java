package com.zaltatro.common.business.unicom.entity;

/**
 * The carrier plan service's answer to an order, cancel or trial request: its result code
 * ("000000" when done), the active type, the plan's dates, order and trial info, and a message.
 * An empty code means no answer came.
 */
public class SubscribeResult {
    private String resultCode;
    private String message;
    private int activeType;
    private String startTime;
    private String endTime;
    private String orderInfo;
    private String trialInfo;

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public int getActiveType() {
        return activeType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getTrialInfo() {
        return trialInfo;
    }
}
