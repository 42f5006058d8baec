/*
 * Converts KanVideoEntity items into MobileLiveRoomListItemEntity items for the live-room list,
 * keeping their order. Each kept item's room id, owner id, followed state, nickname and image path
 * are copied onto list-item fields. A null input gives an empty list.
 */
package com.zaltatro.fanxing.media.convert;

import com.zaltatro.fanxing.entity.MobileLiveRoomListItemEntity;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomListConverter {
    public static ArrayList<MobileLiveRoomListItemEntity> toLiveRoomList(List<KanVideoEntity> roomList,
                                                                         long mKugouId) {
        ArrayList<MobileLiveRoomListItemEntity> liveRoomList = new ArrayList<>();
        if (roomList == null) {
            return liveRoomList;
        }
        for (KanVideoEntity kanEntity : roomList) {
            // Keep only live rooms that are on air, plus the given room in any case
            if (kanEntity == null
                    || ((!kanEntity.isLiveType() || kanEntity.liveStatus() == 0)
                    && kanEntity.getRoomId() != mKugouId)) {
                continue;
            }
            MobileLiveRoomListItemEntity liveRoomListItemEntity = new MobileLiveRoomListItemEntity();
            liveRoomListItemEntity.setRoomId(kanEntity.getRoomId());
            liveRoomListItemEntity.setRoomOwnerId(kanEntity.getKugouId());
            liveRoomListItemEntity.setLandscape(kanEntity.isFollowed());
            liveRoomListItemEntity.setTag(kanEntity.getNickName());
            liveRoomListItemEntity.setTitle(kanEntity.liveImgPath());
            // Visibility is set only on the item whose room id equals mKugouId, and only true when
            // its business value is 10; other items keep the default.
            if (mKugouId == kanEntity.roomId) {
                liveRoomListItemEntity.setVisible(kanEntity.getBusiness() == 10);
            }
            liveRoomList.add(liveRoomListItemEntity);
        }
        return liveRoomList;
    }
}
