package com.zaltatro.android.app.player.domain.func.data;

import de.greenrobot.event.BaseEventBusEvent;

/** The short video tab's state changed: what says which (2 its play state, an Integer; 3 its data reloaded). */
public class SvStateEvent extends BaseEventBusEvent {
    public SvStateEvent(short what, Object... arguments) {
        super(what, arguments);
    }
}
