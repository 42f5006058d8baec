package com.zaltatro.android.app.minelist;

/**
 * The answer of the anchor certificate check: status 1 is a good answer, and its data tells the
 * user's verify status (1 verified).
 */
public class ProgramAnchorEntity {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isDataValid() {
        return data != null;
    }

    /** The verify status, or -1 when the answer holds none. */
    public int getDataVerifyStatus() {
        return data != null ? data.verify_status : -1;
    }

    public static class Data {
        private int verify_status;

        public int getVerify_status() {
            return verify_status;
        }
    }
}
