package com.zaltatro.android.app.player.musicpkg;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** The user tapped the listen prompt (the free-listening bar) of the song playing. */
public class ListenPromptClickEvent {
    public final KGMusicWrapper wrapper;

    public ListenPromptClickEvent(KGMusicWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
