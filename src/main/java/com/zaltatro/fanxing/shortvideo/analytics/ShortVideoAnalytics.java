package com.zaltatro.fanxing.shortvideo.analytics;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.UmsInitHelper;

/** Statistics of the short-video pages: starts the stats session and counts player starts. */
public class ShortVideoAnalytics {

    /** Starts the stats session that the short-video events are sent through. */
    public static void init() {
        UmsInitHelper.initialize(KGCommonApplication.getContext());
    }

    /** Counts one opening of a short-video player screen. */
    public static void onPlayerCreated() {
        init();
        UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_shortvideo_player_create");
    }
}
