package com.zaltatro.framework.tasksys.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to receiving a play-ad task's coupon (Gson when status is 1): error code 0 means the
 * coupon in data was received.
 */
public class ReceiveCouponResult {
    private int status;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("data")
    private MyCoupon.CouponInfo couponInfo;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public MyCoupon.CouponInfo getCouponInfo() {
        return couponInfo;
    }
}
