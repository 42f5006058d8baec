package com.zaltatro.android.userCenter.newest.tuhao.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The reply of the topic redpacket request that gives the chosen mps of an album away (status 1 is
 * success): the redpacket that was made of them.
 */
public class TuHaoTopicRedpacketEntity implements INotObfuscateEntity {
    private int status;
    private int error_code;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private String redpacket_id;
        private String receive_key;

        public String getRedpacket_id() {
            return redpacket_id;
        }

        public String getReceive_key() {
            return receive_key;
        }
    }
}
