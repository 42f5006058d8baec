package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The answer to asking whether the given users have published AI-read works: status 1 is
 * success, else errcode tells why.
 */
public class QueryUserPuslishModel implements INotObfuscateEntity {
    private int status;
    private int errcode;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getErrcode() {
        return errcode;
    }
}
