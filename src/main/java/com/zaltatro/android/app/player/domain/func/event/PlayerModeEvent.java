package com.zaltatro.android.app.player.domain.func.event;

import de.greenrobot.event.BaseEventBusEvent;

/** A change of the player page's mode: what says which (6 the short video mode opened or closed, a Boolean). */
public class PlayerModeEvent extends BaseEventBusEvent {
    public PlayerModeEvent(short what, Object... arguments) {
        super(what, arguments);
    }
}
