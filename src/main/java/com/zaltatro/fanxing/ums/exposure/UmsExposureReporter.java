package com.zaltatro.fanxing.ums.exposure;

import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.event.LiveStarEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports which anchors a live list page showed. A page that comes on screen opens a count under
 * its exposure event ({@link #onPageVisible}); the rooms its list shows are reported once each
 * while the count is open ({@link #reportExposure}); leaving the page closes the count
 * ({@link #onEventLiveStarShow}).
 */
public class UmsExposureReporter {

    /** Rooms that a list showed, with the event that reports them; null reports them under the page's own event. */
    public static class Exposure {
        public final String eventId;
        public final List<Room> rooms;

        public Exposure(String eventId, List<Room> rooms) {
            this.eventId = eventId;
            this.rooms = rooms == null ? new ArrayList<Room>() : rooms;
        }
    }

    /** The count of one page's event: its type id and the rooms already reported in it. */
    private static class Count {
        final int typeId;
        final Set<Integer> reported = new HashSet<>();

        Count(int typeId) {
            this.typeId = typeId;
        }
    }

    private static final Map<String, Count> counts = new HashMap<>();
    /** The event of the page that came on screen last. */
    private static String currentEvent;

    /** The page with the exposure event eventId came on screen: a new count under the event starts. */
    public static synchronized void onPageVisible(String eventId, int typeId) {
        if (eventId == null || eventId.length() == 0) {
            return;
        }
        counts.put(eventId, new Count(typeId));
        currentEvent = eventId;
    }

    /**
     * The page with the event left the screen: the live-star show is reported for it when it showed
     * any anchor, and its count closes.
     */
    public static synchronized void onEventLiveStarShow(String eventId) {
        Count count = eventId == null ? null : counts.remove(eventId);
        if (count != null && !count.reported.isEmpty()) {
            LiveStarEvents.onEventLiveStarShow(eventId);
        }
        if (eventId != null && eventId.equals(currentEvent)) {
            currentEvent = null;
        }
    }

    /**
     * Reports each room of the exposure that the open count has not reported yet, under the
     * exposure's event (or the page's), with the list's title, the room and its anchor.
     */
    public static synchronized void reportExposure(Exposure exposure, String title) {
        if (exposure == null || currentEvent == null) {
            return;
        }
        Count count = counts.get(currentEvent);
        if (count == null) {
            return;
        }
        String eventId = exposure.eventId != null ? exposure.eventId : currentEvent;
        for (Room room : exposure.rooms) {
            if (room != null && count.reported.add(room.getRoomId())) {
                UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), eventId, title,
                        String.valueOf(count.typeId), String.valueOf(room.getRoomId()), String.valueOf(room.kugouId));
            }
        }
    }
}
