package com.zaltatro.fanxing.ums.event;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.ums.UmsAgent;

/**
 * The live-star statistics events of the live home page.
 */
public class LiveStarEvents {

    /** The live stars were shown on the named page (e.g. "key_all_page"). */
    public static void onEventLiveStarShow(String page) {
        UmsAgent.onEventWithLabel(KGCommonApplication.getContext(), "fx_live_star_show", page);
    }
}
