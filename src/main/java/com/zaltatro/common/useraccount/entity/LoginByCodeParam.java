package com.zaltatro.common.useraccount.entity;

/**
 * A request for a sign-in code by text message: the phone number, and the picture code the user
 * typed with the key of that picture when the server asked for one (null otherwise).
 */
public class LoginByCodeParam {
    public final String mobile;
    public final String inputCode;
    public final String codeKey;

    public LoginByCodeParam(String mobile) {
        this(mobile, null, null);
    }

    public LoginByCodeParam(String mobile, String inputCode, String codeKey) {
        this.mobile = mobile;
        this.inputCode = inputCode;
        this.codeKey = codeKey;
    }
}
