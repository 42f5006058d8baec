package com.zaltatro.fanxing.ums.report;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.tag.MusicTagReportHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports the rooms a live list tab shows. {@link #beginExposure} names the event of the pass
 * that starts; {@link #reportExposure} then sends that event once for each room the pass shows
 * that an earlier pass under the same event has not reported, with the tab's name, the room's
 * 1-based position, its anchor and its tags. A highlighted (red packet) room also sends the red
 * packet exposure.
 */
public class RoomExposureHelper {

    private static String currentEvent;
    /** The rooms reported under each event. */
    private static final Map<String, Set<Integer>> reported = new HashMap<>();

    /** One room on screen: the room, its recommend source, anchor, position and labels. */
    public static class ExposureItem {
        public final int roomId;
        public final String recommendSource;
        public final long userId;
        public final int position;
        public final boolean highlighted;
        public final String tabName;
        public final List<FAMusicTagEntity> tags;
        public final String label;

        public ExposureItem(int roomId, String recommendSource, long userId, int position, boolean highlighted,
                String tabName, List<FAMusicTagEntity> tags, String label) {
            this.roomId = roomId;
            this.recommendSource = recommendSource;
            this.userId = userId;
            this.position = position;
            this.highlighted = highlighted;
            this.tabName = tabName;
            this.tags = tags;
            this.label = label;
        }
    }

    /** A pass over the list starts; its rooms are reported under eventId. */
    public static synchronized void beginExposure(String eventId) {
        currentEvent = eventId;
        if (eventId != null && !reported.containsKey(eventId)) {
            reported.put(eventId, new HashSet<Integer>());
        }
    }

    /** Adds the card's music tags and label to an event's parameters. */
    public static void addTagParams(Map<String, String> params, List<FAMusicTagEntity> tags, String label) {
        MusicTagReportHelper.appendTagParams(params, tags, label);
    }

    /** Sends the rooms of the current pass not reported yet under its event; title is the tab's name. */
    public static synchronized void reportExposure(List<ExposureItem> items, String title) {
        if (items == null || items.isEmpty() || TextUtils.isEmpty(currentEvent)) {
            return;
        }
        Set<Integer> done = reported.get(currentEvent);
        for (ExposureItem item : items) {
            if (item == null || !done.add(item.roomId)) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            params.put("p1", item.tabName != null ? item.tabName : title);
            params.put("p2", String.valueOf(item.position));
            params.put("aid", String.valueOf(item.userId));
            params.put("rid", String.valueOf(item.roomId));
            addTagParams(params, item.tags, item.label);
            UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), currentEvent, null, params);
            if (item.highlighted) {
                Map<String, String> hbParams = new HashMap<>();
                hbParams.put("p1", title);
                hbParams.put("p2", String.valueOf(item.position));
                hbParams.put("aid", String.valueOf(item.userId));
                hbParams.put("rid", String.valueOf(item.roomId));
                UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_hongbao_room_exposure", "1", hbParams);
            }
        }
    }
}
