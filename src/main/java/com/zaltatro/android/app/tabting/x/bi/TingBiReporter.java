package com.zaltatro.android.app.tabting.x.bi;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.tabting.x.bi.extra.TingListExpoBiExtra;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The reports of the listen tab's live module: the module shown, its rooms shown and its "more"
 * tapped. cid names the module's list ("ting_recom" for the living-room row, "ting_recombig" for the
 * big-room card); the display mode is sent as the list's show type.
 */
public class TingBiReporter {

    /** The rooms reported as shown since the app came back to the front. */
    private static final Set<Long> exposedRoomIds = Collections.synchronizedSet(new HashSet<Long>());

    public static Set<Long> getExposedRoomIds() {
        return exposedRoomIds;
    }

    /**
     * The module was shown: the live lists' list exposure (fx_listpg_expo) goes through their
     * report under cid; any other event is sent as it is, with cid and the display mode.
     */
    public static void reportListExpo(Context context, String eventId, String cid, int displayMode,
            TingListExpoBiExtra extra) {
        extra.setShow_type(String.valueOf(displayMode));
        if ("fx_listpg_expo".equals(eventId)) {
            RoomBiReporter.reportListExpoByCid(context instanceof Activity ? (Activity) context : null, cid, extra);
        } else {
            UmsAgent.onEventWithTwoParams(context, eventId, null, cid, String.valueOf(displayMode));
        }
    }

    /** The room at index of the module's list was shown. */
    public static void reportRoomExpo(Context context, String cid, KanVideoEntity room, int index, int displayMode,
            TingListExpoBiExtra extra) {
        extra.setShow_type(String.valueOf(displayMode));
        RoomBiReporter.reportRoomExpoByCid(cid, room, index, extra);
    }

    /** The module's "more" was tapped. */
    public static void reportMoreClick(Context context, String cid, int displayMode) {
        UmsAgent.onEventWithTwoParams(context, "fx_ting_recommend_more_click", null, cid, String.valueOf(displayMode));
    }
}
