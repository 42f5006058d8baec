package com.zaltatro.common.useraccount.entity;

/** The state of one account that the user-status query asked about (127: the account is gone). */
public class UserStatus {
    public String userId;
    public int status;
}
