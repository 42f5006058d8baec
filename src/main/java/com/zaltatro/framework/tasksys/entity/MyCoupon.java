package com.zaltatro.framework.tasksys.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's coupons as the coupon server answers them (Gson): a status, an error code and the
 * list of coupons.
 */
public class MyCoupon {
    private int status;
    @SerializedName("error_code")
    private int errorCode;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<CouponInfo> list;

        public List<CouponInfo> getList() {
            return list;
        }
    }

    /** One coupon; its id goes with the song it is used on. */
    public static class CouponInfo {
        @SerializedName("coupon_id")
        private String couponID;

        public String getCouponID() {
            return couponID;
        }
    }
}
