package com.zaltatro.common.useraccount.entity;

/** What a passed slider check returns: the ticket the sign-in sends with it. */
public class SliderVerifyResult {
    public String ticket;

    public SliderVerifyResult(String ticket) {
        this.ticket = ticket;
    }
}
