package com.zaltatro.common.msgcenter.entity;

/** The answer to setting a tag's subscription: status 1 when it was taken. */
public class UnSubscribeResponse {
    public int status;
}
