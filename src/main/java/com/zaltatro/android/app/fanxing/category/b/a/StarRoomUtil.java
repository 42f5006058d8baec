package com.zaltatro.android.app.fanxing.category.b.a;

import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * star 类型条目过滤 + 索引查找
 */
public class StarRoomUtil {

    /**
     * 判断是否为 star 类型的 UiType
     */
    public static boolean isStarType(String uiType) {
        // The constant comes first, so a null uiType returns false.
        return "star".equals(uiType);
    }

    /**
     * 从 items 中过滤出所有 star 类型 entity
     *
     * @param items 原始数据列表
     * @return 仅包含 star 类型的列表
     */
    public static List<HomeListUiEntity> filterStarEntities(List<HomeListUiEntity> items) {
        List<HomeListUiEntity> result = new ArrayList<>();
        for (HomeListUiEntity entity : items) {
            // Null entities are skipped. Order is kept, so an index here equals the rank among
            // star items.
            if (entity != null && isStarType(entity.getUiType())) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * 在 star 类型条目中查找指定房间的索引
     *
     * @param items 全部 items
     * @param room  目标房间
     * @return star 条目内索引，-1 表示未找到
     */
    public static int findStarRoomIndex(List<HomeListUiEntity> items, HomeRoom room) {
        // For [title, star A, banner, star B], room B gives 1, not 3.
        List<HomeListUiEntity> starList = filterStarEntities(items);
        return indexOfRoom(starList, room);
    }

    /**
     * 在列表中查找指定房间的索引
     * 比较策略：按 roomId 比较
     */
    public static int indexOfRoom(List<HomeListUiEntity> entities, HomeRoom room) {
        // A null or empty list gives -1 without reading room.
        if (CollectionUtils.isEmpty(entities)) return -1;
        for (int i = 0; i < entities.size(); i++) {
            HomeRoom r = entities.get(i).getRoomData();
            // room must be non-null once the list has items. The first matching roomId wins, and
            // entries without room data are skipped.
            if (r != null && (r.getRoomId() == room.getRoomId())) {
                return i;
            }
        }
        return -1;
    }
}
