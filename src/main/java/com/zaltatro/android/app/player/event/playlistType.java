package com.zaltatro.android.app.player.event;

/**
 * Posted by the multi-room page when it closes with its listen-slide guide still pending (the
 * "multiroom_listenslide" flag); it carries nothing.
 */
public class playlistType {
}
