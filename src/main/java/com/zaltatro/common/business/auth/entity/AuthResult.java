package com.zaltatro.common.business.auth.entity;

/** The answer to a check of a phone number's SMS verification code: "000000" when it matched. */
public class AuthResult {
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
