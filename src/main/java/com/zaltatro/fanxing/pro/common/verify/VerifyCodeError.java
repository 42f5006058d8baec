package com.zaltatro.fanxing.pro.common.verify;

/** The error a live-service response carries when the verification code that the server asked for was not passed. */
public class VerifyCodeError extends Exception {

    public VerifyCodeError() {
        super("verify code not passed");
    }
}
