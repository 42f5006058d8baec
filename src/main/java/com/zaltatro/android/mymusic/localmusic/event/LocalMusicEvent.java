package com.zaltatro.android.mymusic.localmusic.event;

/**
 * Something changed for the local music pages: type 0 the songs changed, 1 an action on them ended
 * (a backed-up device was removed: data is the device), 6 the list's mode changed (arg the old mode).
 */
public class LocalMusicEvent {
    public int type;
    public Object data;
    public int arg;
}
