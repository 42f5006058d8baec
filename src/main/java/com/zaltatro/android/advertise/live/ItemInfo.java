package com.zaltatro.android.advertise.live;

import android.content.Context;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.enterproxy.Source;

import java.util.List;

/** Opens a live room that a list of rooms shows. */
public class ItemInfo {

    /**
     * Opens {@code room}, one of {@code rooms}, from {@code source}. The room opens as a room of
     * its own: the list, the extra tag and the paging flags are not passed on.
     */
    public static void openRoom(Context context, AbsFrameworkFragment fragment, List<FollowArtistRoomInfo> rooms,
            FollowArtistRoomInfo room, Source source, String extra, boolean hasMore, boolean fromList) {
        if (context == null || room == null) {
            return;
        }
        RoomEnterUtil.enterRoom(context, String.valueOf(room.roomId), source);
    }
}
