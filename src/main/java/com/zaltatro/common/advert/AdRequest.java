package com.zaltatro.common.advert;

/**
 * The MV page's pending ad request. The ad service is not part of this app (see AdInfo): no ad is
 * ever requested, so there is nothing to cancel.
 */
public class AdRequest {

    /** Drops the request when the page goes. */
    public void cancel() {
    }
}
