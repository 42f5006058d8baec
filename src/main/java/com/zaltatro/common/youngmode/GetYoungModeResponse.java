package com.zaltatro.common.youngmode;

/** Answer of the get_teenager_status call, read by Gson: status 1 is success, data holds the account's young-mode state. */
public class GetYoungModeResponse {

    private int status;
    private int error_code;
    private Data data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GetYoungModeResponse{status=" + status + ", error_code=" + error_code + ", data=" + data + "}";
    }

    public static class Data {
        /** 1 when young mode is on for the account. */
        private int status;
        private String pwd;
        /** Expiry in epoch seconds, -1 for no expiry. */
        private long expired_at;
        private int is_user_dev;

        public int getStatus() {
            return status;
        }

        public String getPwd() {
            return pwd;
        }

        public long getExpired_at() {
            return expired_at;
        }

        public int getIs_user_dev() {
            return is_user_dev;
        }

        @Override
        public String toString() {
            return "Data{status=" + status + ", pwd=" + (pwd == null ? "null" : "***") + ", expired_at=" + expired_at
                    + ", is_user_dev=" + is_user_dev + "}";
        }
    }
}
