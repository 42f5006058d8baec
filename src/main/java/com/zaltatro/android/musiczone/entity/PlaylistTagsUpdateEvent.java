package com.zaltatro.android.musiczone.entity;

import java.util.List;

/** Posted when the tags of the playlist being published were edited: the whole new list. */
public class PlaylistTagsUpdateEvent {
    public final List<String> tags;

    public PlaylistTagsUpdateEvent(List<String> tags) {
        this.tags = tags;
    }
}
