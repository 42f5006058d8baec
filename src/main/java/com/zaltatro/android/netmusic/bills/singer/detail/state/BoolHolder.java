/*
 * Mutable boolean box whose flag callers can share and flip in place.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.state;

public class BoolHolder {

    public boolean enabled;

    public BoolHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
