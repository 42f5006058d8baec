package com.zaltatro.android.mymusic.event;

/** Posted on the EventBus from a song-list dialog; type 1 asks to open the list of local songs whose files are gone. */
public class SelectAllEvent {

    public int type;
}
