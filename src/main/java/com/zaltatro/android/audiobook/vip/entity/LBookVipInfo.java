package com.zaltatro.android.audiobook.vip.entity;

/**
 * The audiobook VIP service's answer about the signed-in user: a status (1 for success), an error
 * code, and the user's VIP data (whether the VIP is valid, 1 for yes, and when it ends).
 */
public class LBookVipInfo {

    private int status;
    private int error_code;
    private DataBean data;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int vip_valid;
        private String vip_end_time;

        public int getVip_valid() {
            return vip_valid;
        }

        public String getVip_end_time() {
            return vip_end_time;
        }
    }
}
