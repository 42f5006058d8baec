package com.zaltatro.ktv.event;

/**
 * The sing part's change event (com.zaltatro.ktv.android.model.KtvEvent) as the message pages post
 * it; its subscribers hear it as that event.
 */
public class KtvEvent extends com.zaltatro.ktv.android.model.KtvEvent {

    public KtvEvent(int type, Object data) {
        super(type, data);
    }
}
