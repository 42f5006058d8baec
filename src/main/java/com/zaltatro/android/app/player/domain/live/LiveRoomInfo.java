package com.zaltatro.android.app.player.domain.live;

/**
 * The live room of the song playing, as the player page's handler receives it (message 39) to log
 * it; nothing of it is read there.
 */
public class LiveRoomInfo {
}
