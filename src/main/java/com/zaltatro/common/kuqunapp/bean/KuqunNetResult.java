package com.zaltatro.common.kuqunapp.bean;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The frame of a group-service answer: status 1 when the request went through, else the error
 * code and its message. Answers that carry data extend it with their data field.
 */
public class KuqunNetResult implements INotObfuscateEntity {
    public int status;
    public int errcode;
    public String error;

    public boolean isNetSucceed() {
        return status == 1;
    }

    /** A result that came back and went through; false for none. */
    public static boolean isNetSuceed(KuqunNetResult result) {
        return result != null && result.isNetSucceed();
    }
}
