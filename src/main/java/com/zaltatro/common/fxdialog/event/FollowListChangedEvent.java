/*
 * Subtype of FollowChangeEvent built only from a room list, so receivers can tell a whole-list
 * change apart from other follow changes by its type.
 */
package com.zaltatro.common.fxdialog.event;

import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;

import java.util.List;

public class FollowListChangedEvent extends FollowChangeEvent {
    /**
     * Adds no state; sourceType still starts at TYPE_DEFAULT through the parent constructor.
     */
    public FollowListChangedEvent(boolean fromServer, int changeType, int position, List<FollowArtistRoomInfo> roomInfos) {
        super(fromServer, changeType, position, roomInfos);
    }
}
