package com.zaltatro.common.useraccount.entity;

/** A password sign-in waiting to be sent: the account, the password and the partner verification. */
public class LoginRequest {
    private String username;
    private String password;
    private PartnerVerifyInfo verifyInfo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public PartnerVerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    public void setVerifyInfo(PartnerVerifyInfo verifyInfo) {
        this.verifyInfo = verifyInfo;
    }
}
