package com.zaltatro.common.useraccount.entity;

/**
 * The phone check that a password sign-in carries when it is also to move the phone number onto
 * the account signed in to (isRebind): the number and the code that was sent to it.
 */
public class RequestPacket extends LoginVerifyInfo {
    public boolean isRebind;

    public RequestPacket() {
        super(null, null, false);
    }
}
