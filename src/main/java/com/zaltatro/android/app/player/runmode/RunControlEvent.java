package com.zaltatro.android.app.player.runmode;

import de.greenrobot.event.BaseEventBusEvent;

/** A command to the run mode's controls: what says which, the arguments what goes with it. */
public class RunControlEvent extends BaseEventBusEvent {
    public RunControlEvent(short what) {
        super(what);
    }

    public RunControlEvent(short what, Object... args) {
        super(what, args);
    }
}
