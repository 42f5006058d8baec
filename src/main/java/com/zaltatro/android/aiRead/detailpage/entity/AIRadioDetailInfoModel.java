package com.zaltatro.android.aiRead.detailpage.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The details of an AI-read radio (status 1 is success): its author, summary and counts.
 */
public class AIRadioDetailInfoModel implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public boolean isSuccess() {
        return status == 1;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private String radio_id;
        private String nickname;
        private String summary;
        private String play_count;
        private String subscribe_count;

        public String getRadio_id() {
            return radio_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSummary() {
            return summary;
        }

        public String getPlay_count() {
            return play_count;
        }

        public String getSubscribe_count() {
            return subscribe_count;
        }
    }
}
