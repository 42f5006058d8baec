/*
 * Base RecyclerView adapter over a list of HomeListUiEntity items. It gives position-checked
 * access to each item and to the room, user, banner or list data the item carries. Lookups by
 * position return null outside 0 to getItemCount()-1 instead of throwing, and the range and
 * listing helpers rely on that to skip gaps. Section and column positions and room ids in a range
 * come from RoomPosition and RoomListUtil.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.app.fanxing.category.b.a.RoomListUtil;
import com.zaltatro.android.app.fanxing.category.b.a.RoomPosition;
import com.zaltatro.fanxing.category.entity.AbsHourRankListEntity;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.entity.PromotionBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表 Adapter 基类
 * 封装了通用的数据访问逻辑
 */
public abstract class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItems returns this list itself, not a copy, so changes made through it show up in the
     * adapter.
     */
    protected List<HomeListUiEntity> items = new ArrayList<>();

    /**
     * 获取完整数据列表
     */
    public List<HomeListUiEntity> getItems() {
        return items;
    }

    /**
     * 获取指定位置的数据项
     */
    public HomeListUiEntity getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 获取指定位置的 HomeRoom（从 HomeListUiEntity 提取）
     */
    public HomeRoom getRoom(int position) {
        // Null when the position is out of range; otherwise whatever getRoomData gives for that
        // item.
        HomeListUiEntity entity = getItem(position);
        return entity != null ? entity.getRoomData() : null;
    }

    /**
     * 获取用户实体
     */
    public AbsHourRankListEntity.UserEntity getUser(int position) {
        return getDataAs(position, AbsHourRankListEntity.UserEntity.class);
    }

    /**
     * 获取推广横幅
     */
    public PromotionBannerInfo getPromotionBanner(int position) {
        return getDataAs(position, PromotionBannerInfo.class);
    }

    /**
     * 获取列表数据
     */
    public List getList(int position) {
        return getDataAs(position, List.class);
    }

    /**
     * 查找房间在列表中的索引
     */
    public int indexOfRoom(HomeRoom room) {
        for (int i = 0; i < getItemCount(); i++) {
            HomeRoom current = getRoom(i);
            // Matches by identity, not equals, so an equal but separate HomeRoom object is not
            // found.
            if (current != null && current == room) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找房间位置信息
     */
    public int findRoomPosition(HomeRoom room) {
        return RoomPosition.findRoomPosition(this, room);
    }

    /**
     * 获取指定位置所在板块的起始索引: how many star rooms come before it in its section (-1 out of range)
     */
    public int getSectionStart(int position) {
        // Makes the same call as getSpanIndex, so both methods give the same value for any
        // position.
        return RoomPosition.countPrecedingStars(this, position);
    }

    /**
     * The column of the room at this position in its two-column section: the number of star
     * rooms before it in the section, so even is the left column. -1 out of range.
     */
    public int getSpanIndex(int position) {
        return RoomPosition.countPrecedingStars(this, position);
    }

    /**
     * 获取指定范围内的房间 ID 列表
     */
    public List<Integer> getIdsInRange(int start, int end) {
        return RoomListUtil.collectRoomIds(this, start, end);
    }

    /**
     * 获取所有房间列表
     */
    public List<HomeRoom> getAllRooms() {
        List<HomeRoom> rooms = new ArrayList<>();
        // The loop reaches items.size(), one past the last item; getRoom returns null there, so
        // nothing extra is added.
        for (int i = 0; i <= items.size(); i++) {
            HomeRoom room = getRoom(i);
            if (room != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /**
     * 获取指定范围内的房间列表
     */
    public List<HomeRoom> getRoomsInRange(int start, int end) {
        List<HomeRoom> rooms = new ArrayList<>();
        // Both ends are inclusive and may lie outside the list. With 5 items, start 3 and end 7
        // check positions 3 through 7 and keep only the rooms at 3 and 4.
        for (int i = start; i <= end; i++) {
            HomeRoom room = getRoom(i);
            if (room != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /**
     * 根据位置获取并转型数据
     */
    protected <T> T getDataAs(int position, Class<T> type) {
        HomeListUiEntity entity = getItem(position);
        // getDataCastSafe decides what happens when the data is of another type; this method adds
        // only the position check.
        return entity != null ? entity.getDataCastSafe(type) : null;
    }

    /**
     * 对外暴露的 itemCount
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 是否为空
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }
}
