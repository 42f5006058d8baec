package com.zaltatro.common.useraccount.entity;

/**
 * The answer of the account server to a binding change (unbinding or rebinding a mobile number,
 * setting a password): status 1 for success, else the error code; data as the server sent it and,
 * on success, read as a number; the new token when the server issues one.
 */
public class UnbindResult {
    public int status;
    public int errorCode;
    public String data;
    public int dataValue;
    public String token;
}
