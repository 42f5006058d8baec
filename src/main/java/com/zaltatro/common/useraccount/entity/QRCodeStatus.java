package com.zaltatro.common.useraccount.entity;

/** The state of a sign-in QR code; once confirmed on another device it names the user and token. */
public class QRCodeStatus {
    private int status;
    private long userid;
    private String nickname;
    private String token;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }
}
