package com.zaltatro.framework.service.ipc.player.state;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;

/**
 * Hands the playing state on to the pages and widgets that show it: they listen for the playing
 * state's broadcast and read the state from the playback service again.
 */
public class PlayStateHelper {

    public static void syncState() {
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.playstatechanged"));
    }
}
