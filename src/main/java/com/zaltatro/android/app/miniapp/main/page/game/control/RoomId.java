/*
 * Holds the room name string built by GameMicManager. The constructor calls AppUtils.checkInit
 * first.
 */
package com.zaltatro.android.app.miniapp.main.page.game.control;

import com.zaltatro.common.utils.AppUtils;

class RoomId {

    private String roomId;

    RoomId(String roomId) {
        AppUtils.checkInit();
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
