package com.zaltatro.common.business.unicom.entity;

/** The answer to a request for an SMS verification code: "000000" when the code was sent. */
public class VerifyCodeResult {
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
