/*
 * Thin wrapper that forwards an event id and its context to UmsAgent.onEventWithId.
 */
package com.zaltatro.fanxing.shortvideo.choosestar.statistics;

import android.content.Context;

import com.zaltatro.fanxing.ums.UmsAgent;

public class ChooseStarStatistics {

    public static void reportEvent(Context context, String id) {
        UmsAgent.onEventWithId(context, id);
    }

}
