package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The plain answer of an AI radio action (a comment, feedback, background music, a subscription
 * or the recommendation filter): status 1 is success, else errcode tells why.
 */
public class AiRadioCommModel implements INotObfuscateEntity {
    private int status;
    private int errcode;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getErrcode() {
        return errcode;
    }
}
