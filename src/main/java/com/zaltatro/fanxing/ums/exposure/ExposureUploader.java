package com.zaltatro.fanxing.ums.exposure;

import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.android.app.fanxing.support.ExposureReporter;
import com.zaltatro.fanxing.ums.event.LiveStarEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads what the live tab showed to the statistics: the page's exposure count opens when the page
 * shows (uploadSummary), the rooms its list shows go into it once each (uploadItems), and the
 * live-star show is reported when the page leaves (onEventLiveStarShow).
 */
public class ExposureUploader {

    /** A room the list showed, with its place in the list. */
    public static class ExposureItem extends ExposureReporter.ExposureItem {
        public ExposureItem() {
        }

        /** The room at index of the list (its right half or left) with its star and tags. */
        public ExposureItem(int roomId, String recommendSource, int type, long userId, int index, boolean isRightSide,
                long kugouId, int sourceId, java.util.List<com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity> tags, String tagName) {
            super(roomId, recommendSource, type, (int) userId, index, isRightSide, kugouId, roomId, sourceId, true, tags, tagName);
        }
    }

    /** The page with this exposure event came on screen. */
    public static void uploadSummary(String eventId) {
        UmsExposureReporter.onPageVisible(eventId, 0);
    }

    /** Reports the rooms of the items (any ExposureReporter items; others are skipped). */
    public static void uploadItems(List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<Room> rooms = new ArrayList<>();
        for (Object object : items) {
            if (object instanceof ExposureReporter.ExposureItem) {
                ExposureReporter.ExposureItem item = (ExposureReporter.ExposureItem) object;
                Room room = new Room();
                room.roomId = item.roomId != 0 ? item.roomId : item.liveId;
                room.kugouId = item.kugouId;
                rooms.add(room);
            }
        }
        UmsExposureReporter.reportExposure(new UmsExposureReporter.Exposure(null, rooms), "live");
    }

    /** The live stars were shown on the named page. */
    public static void onEventLiveStarShow(String page) {
        LiveStarEvents.onEventLiveStarShow(page);
    }
}
