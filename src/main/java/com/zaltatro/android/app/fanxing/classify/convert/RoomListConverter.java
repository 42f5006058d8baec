/*
 * Turns the room lists returned by several live-room sources into MobileLiveRoomListItemEntity
 * lists for the live-room list. Each converter returns a new list that is never null, so a null
 * input gives an empty list. The three Room, RoomInfo and RoomItem converters drop entries that
 * are not live, but keep the room whose id matches the roomId argument. Only
 * convertRecommendations keeps every entry and stamps all of them with one index.
 * createLiveRoomListEntity builds an empty list container by reflection.
 */
package com.zaltatro.android.app.fanxing.classify.convert;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.entity.MobileLiveRoomListItemEntity;
import com.zaltatro.fanxing.entity.OfficialRecommendEntity;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频数据转换器
 *
 */

public class RoomListConverter {

    /**
     * 创建直播视频
     */
    public static ILiveRoomListEntity createLiveRoomListEntity() {
        // Loads the class by name at runtime, so this class does not need it when compiled. A
        // missing class, a failed construction, or an object that is not an ILiveRoomListEntity
        // all end in a null return, so callers must check the result.
        try {
            Object obj = Class.forName("com.zaltatro.fanxing.media.mobilelive.entity.MobileLiveRoomListEntity").newInstance();
            if (obj instanceof ILiveRoomListEntity) {
                return (ILiveRoomListEntity) obj;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    /**
     * roomId is the room the user is currently in. It lets that room stay in the list while it is
     * not live.
     */
    public static ArrayList<MobileLiveRoomListItemEntity> convertRooms(List<Room> rooms, long roomId) {
        ArrayList<MobileLiveRoomListItemEntity> list = new ArrayList<>();
        if (rooms == null) {
            return list;
        }
        for (Room room : rooms) {
            // Null entries are skipped instead of failing the whole conversion.
            if (room == null) {
                continue;
            }
            //如果未直播并且（是手机直播或房间号不等当前房间），过滤；
            if (room.getStatus() == 0 && (room.isLivingMobile() || room.getRoomId() != roomId)) {
                continue;
            }
            MobileLiveRoomListItemEntity entity = new MobileLiveRoomListItemEntity();
            entity.setRoomId(room.getRoomId());
            entity.setTitle(room.getNickName());
            entity.setRoomOwnerId(room.kugouId);

            // 显示瀑布流图片
            entity.setImgPath(room.getImgPath());
            // The mobile check comes first, so a room that reports both flags is typed as mobile.
            // A room with neither flag keeps the entity's default room type.
            if (room.isLivingMobile()) {
                entity.setRoomTypeFromCode(LiveRoomType.MOBILE.getType());
            } else if (room.isLivingPc()) {
                entity.setRoomTypeFromCode(LiveRoomType.PC.getType());
            }
            list.add(entity);
        }
        return list;
    }

    /**
     * Unlike the other converters, every element is converted and the index argument is copied
     * unchanged onto each one. Each item is marked as not selected.
     */
    public static ArrayList<MobileLiveRoomListItemEntity> convertRecommendations(List<OfficialRecommendEntity> recommendations, int index) {
        ArrayList<MobileLiveRoomListItemEntity> list = new ArrayList<>();
        if (recommendations == null) {
            return list;
        }
        MobileLiveRoomListItemEntity entity;
        for (OfficialRecommendEntity recommend : recommendations) {
            entity = new MobileLiveRoomListItemEntity();
            entity.setRoomId(recommend.roomId);
            entity.setRoomOwnerId(recommend.kugouId);
            entity.setSelected(false);
            entity.setImgPath(recommend.imgPath);
            entity.setIndex(index);
            list.add(entity);
        }
        return list;
    }

    /**
     * An entry is kept when it is non-null, its itemType is 1, and it is either live on PC or is
     * the current room roomId.
     */
    public static ArrayList<MobileLiveRoomListItemEntity> convertRoomInfos(List<RoomInfo> rooms, long roomId) {
        ArrayList<MobileLiveRoomListItemEntity> list = new ArrayList<>();
        if (rooms == null) {
            return list;
        }
        for (RoomInfo roomInfo : rooms) {
            if (roomInfo == null
                    || (!roomInfo.isLivingPc() && roomInfo.getRoomId() != roomId)) {
                continue;
            }
            // Entries whose itemType is not 1 are skipped even when they passed the
            // live-or-current test above.
            if (roomInfo.itemType != 1) {
                continue;
            }
            MobileLiveRoomListItemEntity entity = new MobileLiveRoomListItemEntity();
            entity.setRoomId(roomInfo.getRoomId());
            entity.setRoomOwnerId(roomInfo.getKugouId());
            entity.setTitle(roomInfo.getNickName());
            entity.setChannelRoom(roomInfo.isChannelRoom());
            // Here the PC check comes first, the reverse of convertRooms, so a room with both
            // flags is typed as PC.
            if (roomInfo.isLivingPc()) {
                entity.setRoomTypeFromCode(LiveRoomType.PC.getType());
            } else if (roomInfo.isLivingMobile()) {
                entity.setRoomTypeFromCode(LiveRoomType.MOBILE.getType());
            }
            // The photo path is preferred. The plain image path is used only when the photo path
            // is null or empty.
            if (!TextUtils.isEmpty(roomInfo.getPhotoPath())) {
                entity.setImgPath(roomInfo.getPhotoPath());
            } else {
                entity.setImgPath(roomInfo.getImgPath());
            }
            list.add(entity);
        }
        return list;
    }

    /**
     * Same as convertRoomItemsWithFollow with includeFollow false, so the follow flag comes only
     * from each item.
     */
    public static ArrayList<MobileLiveRoomListItemEntity> convertRoomItems(List<RoomItem> rooms, long roomId) {
        return convertRoomItemsWithFollow(rooms, roomId, false);
    }

    public static ArrayList<MobileLiveRoomListItemEntity> convertRoomItemsWithFollow(List<RoomItem> rooms, long roomId, boolean includeFollow) {
        ArrayList<MobileLiveRoomListItemEntity> list = new ArrayList<>();
        if (rooms == null) {
            return list;
        }
        for (RoomItem roomItem : rooms) {
            // Offline items are dropped unless they are the current room, so the room being
            // watched stays in the list.
            if (roomItem == null || (!roomItem.isOnline() && roomItem.getRoomId() != roomId)) {
                continue;
            }
            MobileLiveRoomListItemEntity entity = new MobileLiveRoomListItemEntity();
            entity.setRoomId(roomItem.getRoomId());
            entity.setRoomOwnerId(roomItem.getKugouId());
            // When includeFollow is true every item is marked as followed, whatever isFollow
            // returns.
            entity.setFollow(includeFollow || roomItem.isFollow());
            entity.setTitle(roomItem.getNickName());
            entity.setImgPath(roomItem.getImgPath());
            entity.setChannelRoom(roomItem.isChannelRoom());
            // The special-business flag is written only for the current room. Other rooms keep the
            // entity's default.
            if (roomId == roomItem.getRoomId()) {
                entity.setSpecialBusiness(roomItem.business == 10);
            }
            list.add(entity);
        }
        return list;
    }

}
