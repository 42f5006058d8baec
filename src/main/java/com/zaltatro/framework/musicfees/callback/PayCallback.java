package com.zaltatro.framework.musicfees.callback;

import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;

/** A buy page that hears how its payment went and when the VIP pages ask it to close. */
public interface PayCallback {

    /** The payment the page started ended with this result. */
    void onPayFinished(String result);

    /** A VIP page asked the open buy pages to close (posted on the EventBus). */
    void onEventMainThread(VipPageCloseEvent event);
}
