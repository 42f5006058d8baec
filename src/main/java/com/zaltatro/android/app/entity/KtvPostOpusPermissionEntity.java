package com.zaltatro.android.app.entity;

/**
 * The answer on whether the user may post a karaoke opus in the comments today: status 1 and the
 * opus quota (left today, the day's maximum, and the text shown when none is left).
 */
public class KtvPostOpusPermissionEntity {
    private int status;
    private OpusBean data;

    public boolean isOk() {
        return status == 1 && data != null;
    }

    public OpusBean getOpus() {
        return data;
    }

    public static class OpusBean {
        private int num_left_user;
        private int num_max_user;
        private String no_use_opus_tip;

        public int getNumLeftUser() {
            return num_left_user;
        }

        public int getNumMaxUser() {
            return num_max_user;
        }

        public String getNoUseOpusTip() {
            return no_use_opus_tip;
        }
    }
}
