package com.zaltatro.common.musicfees.dispatch;

/**
 * What a fee task buys: its type names the purchase ("Listen" for the right to play, others for
 * download and the like), which decides the rules the fee dialogs apply after a login.
 */
public class BuyStatus {
    private final String type;

    public BuyStatus(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
