/*
 * Position helpers over HomeListAdapter items. findRoomPosition gives a room's index counted among
 * star entries only. countPrecedingStars walks backward from a position, counting star entries in
 * the same group.
 */
package com.zaltatro.android.app.fanxing.category.b.a;

import com.zaltatro.android.app.fanxing.category.ui.HomeListAdapter;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.parse.HomeListHelper;

/**
 * 房间定位与索引计算
 */
public class RoomPosition {

    /**
     * 在 star 类型条目中查找房间的索引
     */
    public static int findRoomPosition(HomeListAdapter adapter, HomeRoom room) {
        return StarRoomUtil.findStarRoomIndex(adapter.getItems(), room);
    }

    /**
     * 从指定位置向前统计同一分组内（遇到标题类型为止）的 star 类型条目数量
     * 位置越界时返回 -1
     */
    public static int countPrecedingStars(HomeListAdapter adapter, int groupPosition) {
        // Out-of-range positions return -1 before getItem is called.
        if(groupPosition < 0 || groupPosition >= adapter.getItems().size()){
            return -1;
        }
        int position = 0;
        int itemGroup = adapter.getItem(groupPosition).getGroup();

        // The entry at groupPosition itself is not counted. For items title, star, star, X,
        // position 3 gives 2.
        for (int i = groupPosition - 1; i >= 0; i--) {
            HomeListUiEntity entity = adapter.getItem(i);
            // The walk stops at the first entry from another group or the first title entry.
            // Earlier entries are ignored, even if they share the group.
            if (adapter.getItem(i).getGroup() != itemGroup || HomeListHelper.isTitleType(entity.getUiType())) {
                break;
            }
            if (StarRoomUtil.isStarType(entity.getUiType())) {
                position++;
            }
        }
        return position;
    }
}
