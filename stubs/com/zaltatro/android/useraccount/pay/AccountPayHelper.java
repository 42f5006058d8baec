package com.zaltatro.android.useraccount.pay;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Stands in for the account payment service, which can't be had here: a pay flow it is asked to
 * start never pays, and the subscription it reports stays unpaid.
 */
public class AccountPayHelper {
    private boolean paySubscribed;

    /** Starts the pay flow of the page's type: refused, so nothing is paid. */
    public void startPayFlow(DelegateFragment fragment, String type) {
        paySubscribed = false;
    }

    /** The page's pay result; a stand-in never counts it as paid. */
    public void updatePaySubscribed(boolean subscribed) {
        paySubscribed = false;
    }

    public boolean isPaySubscribed() {
        return paySubscribed;
    }

    public void release() {
        paySubscribed = false;
    }
}
