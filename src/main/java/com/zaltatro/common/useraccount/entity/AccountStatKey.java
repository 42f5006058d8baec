package com.zaltatro.common.useraccount.entity;

/** Statistics event ids of the account session. */
public class AccountStatKey {
    /** The login token was set empty. */
    public static final int TOKEN_NULL = 1202002;
}
