package com.zaltatro.android.app.player.event;

/** The player page's menu was hidden (true) or shown again (false). */
public class PlayerMenuHiddenEvent {
    public final boolean hidden;

    public PlayerMenuHiddenEvent(boolean hidden) {
        this.hidden = hidden;
    }
}
