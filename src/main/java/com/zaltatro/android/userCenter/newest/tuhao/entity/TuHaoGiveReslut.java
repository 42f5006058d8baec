package com.zaltatro.android.userCenter.newest.tuhao.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/**
 * The answer to taking a big spender's gift (read by Gson): the status and error code, how many
 * have taken the gift, and the receive id to use for the next try when this one failed.
 */
public class TuHaoGiveReslut implements PtcBaseEntity {
    private int status;
    private int error_code;
    private String give_id;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getGiveID() {
        return give_id;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements PtcBaseEntity {
        private int total_count;

        public int getTotal_count() {
            return total_count;
        }
    }
}
