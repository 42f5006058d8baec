package com.zaltatro.android.app.player.event;

import com.zaltatro.android.app.player.sv.PlayStateHolder;

/** Asks the player page to switch to another background style. */
public class PlayStateEvent {
    private final PlayStateHolder.BackgroundStyle avatarType;

    public PlayStateEvent(PlayStateHolder.BackgroundStyle avatarType) {
        this.avatarType = avatarType;
    }

    public PlayStateHolder.BackgroundStyle getAvatarType() {
        return avatarType;
    }
}
