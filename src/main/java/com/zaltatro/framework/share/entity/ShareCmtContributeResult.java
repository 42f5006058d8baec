package com.zaltatro.framework.share.entity;

/** The contribution service's answer: status 1 when it answered, with the user's contribution. */
public class ShareCmtContributeResult {
    private int status;
    private ShareCmtContributeEntity data;

    public boolean isOk() {
        return status == 1;
    }

    public ShareCmtContributeEntity getData() {
        return data;
    }
}
