package com.zaltatro.common.useraccount.entity;

/**
 * The picture code of a password sign-in: the key of the picture the server gave, the code the user
 * typed, and a code that came with the key already (used when nothing was typed).
 */
public class VerifyCodeParams {
    public String verifyKey;
    public String inputCode;
    public String presetCode;

    public VerifyCodeParams(String verifyKey, String inputCode, String presetCode) {
        this.verifyKey = verifyKey;
        this.inputCode = inputCode;
        this.presetCode = presetCode;
    }
}
