package com.zaltatro.android.app.fanxing.spv.cache;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;

import java.util.List;

/** Numbers the videos of a page by their place in it, for their reports. */
public class ItemInfo {

    public static void updateIndex(List<FanxingRoomItem> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FanxingRoomItem item = items.get(i);
            if (item != null) {
                item.setLogPos(i);
                item.setReportTag(SpvReporter.buildReportTag(item.getHash(), i));
            }
        }
    }
}
