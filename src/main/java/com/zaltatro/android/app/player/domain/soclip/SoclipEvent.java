/*
 * Event-bus message made of a short what code and optional arguments; the soclip views pick their
 * action from that code.
 */
package com.zaltatro.android.app.player.domain.soclip;

import de.greenrobot.event.BaseEventBusEvent;

public class SoclipEvent extends BaseEventBusEvent {
    /**
     * Sets the inherited what field directly and passes no arguments to the base class.
     */
    public SoclipEvent(short what) {
        this.what = what;
    }

    public SoclipEvent(short what, Object... arguments) {
        super(what, arguments);
    }
}
