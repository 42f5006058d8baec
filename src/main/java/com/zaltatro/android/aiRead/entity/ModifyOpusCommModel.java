package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The answer to changing or deleting an AI-read work or radio (status 1 is success, else errcode tells why).
 */
public class ModifyOpusCommModel implements INotObfuscateEntity {
    private int status;
    private int errcode;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getErrcode() {
        return errcode;
    }
}
