package com.zaltatro.common.useraccount.entity;

/**
 * A phone check that a password sign-in carries when the server asked for one: the code sent to the
 * phone, the phone number, and whether the sign-in is to go on over a device limit (force 1).
 */
public class LoginVerifyInfo {
    public String code;
    public String mobile;
    public boolean force;

    public LoginVerifyInfo(String mobile, String code, boolean force) {
        this.mobile = mobile;
        this.code = code;
        this.force = force;
    }

    /** The force flag as the server reads it: 1 or 0. */
    public int getForce() {
        return force ? 1 : 0;
    }
}
