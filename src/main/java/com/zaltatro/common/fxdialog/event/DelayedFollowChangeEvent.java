package com.zaltatro.common.fxdialog.event;

import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;

import java.util.List;

/**
 * A follow change posted as a sticky event, for the pages that register after it happened; the
 * page that handles it removes it, so it is delivered once.
 */
public class DelayedFollowChangeEvent extends FollowChangeEvent {

    public DelayedFollowChangeEvent(boolean fromServer, int changeType, int position, List<FollowArtistRoomInfo> roomInfos) {
        super(fromServer, changeType, position, roomInfos);
    }
}
