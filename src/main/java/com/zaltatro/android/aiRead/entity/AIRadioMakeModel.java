package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The answer to making an AI-read radio, with the new radio (status 1 is success, else errcode tells why).
 */
public class AIRadioMakeModel implements INotObfuscateEntity {
    private int status;
    private int errcode;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private String radio_id;

        public String getRadio_id() {
            return radio_id;
        }
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public int getErrcode() {
        return errcode;
    }
}
