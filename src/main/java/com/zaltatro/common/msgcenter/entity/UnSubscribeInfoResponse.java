package com.zaltatro.common.msgcenter.entity;

/** The description of one message tag (its introduction); status 1 when it is valid. */
public class UnSubscribeInfoResponse {
    public int status;
    public UnSubscribeBean data;
}
