package com.zaltatro.framework.service.ipc.peripheral.player.base;

import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;

/**
 * Which player the playback IPC serves now: 0 the queue's player, 1 the FM player.
 */
public class PlayerIpcState {

    public static int getState() {
        return PlayStateHelper.getPlayType();
    }
}
