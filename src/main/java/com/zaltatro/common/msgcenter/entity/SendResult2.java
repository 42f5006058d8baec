package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * What the server answered to a sent message: status 1 and the stored message (entity, and
 * secondEntity when it was stored twice), else the error code and words.
 */
public class SendResult2 {
    public int status;
    public int code;
    public int errcode;
    public String error;
    public String tips;
    public MsgEntity entity;
    public MsgEntity secondEntity;
    public MsgEntity data;
    public ApmRecord apmRecord;

    public boolean isSuccess() {
        return status == 1;
    }
}
