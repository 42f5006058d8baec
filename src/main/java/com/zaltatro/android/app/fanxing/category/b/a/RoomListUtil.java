package com.zaltatro.android.app.fanxing.category.b.a;

import com.zaltatro.android.app.fanxing.category.ui.HomeListAdapter;
import com.zaltatro.fanxing.category.entity.HomeRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * 按范围收集房间 + 批量提取 roomId
 */
public class RoomListUtil {

    /**
     * 从 Adapter 中取指定范围的 HomeRoom
     *
     * @param adapter  适配器
     * @param from     起始索引（Adapter position）
     * @param to       结束索引（Adapter position，含）
     * @return HomeRoom 列表，getRoom 返回 null 的项跳过
     */
    public static List<HomeRoom> collectRooms(HomeListAdapter adapter, int from, int to) {
        List<HomeRoom> result = new ArrayList<>();
        // Both ends are inclusive, so from > to gives an empty list. The order follows adapter
        // positions.
        for (int i = from; i <= to; i++) {
            HomeRoom room = adapter.getRoom(i);
            if (room != null) {
                result.add(room);
            }
        }
        return result;
    }

    /**
     * 从 Adapter 中取指定范围内 roomId 大于 0 的列表
     */
    public static List<Integer> collectRoomIds(HomeListAdapter adapter, int from, int to) {
        List<HomeRoom> rooms = collectRooms(adapter, from, to);
        List<Integer> roomIds = new ArrayList<>();
        for (HomeRoom room : rooms) {
            // Rooms with roomId 0 or negative are dropped. Duplicate ids are kept in order.
            if (room.roomId > 0) {
                roomIds.add(room.roomId);
            }
        }
        return roomIds;
    }
}
