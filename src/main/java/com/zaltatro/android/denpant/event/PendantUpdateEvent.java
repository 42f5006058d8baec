package com.zaltatro.android.denpant.event;

import com.zaltatro.android.denpant.model.AvatorPendantModel;

/** Posted on the EventBus with the user's new avatar pendant, so that the pendant manager keeps it. */
public class PendantUpdateEvent {

    private final AvatorPendantModel data;

    public PendantUpdateEvent(AvatorPendantModel data) {
        this.data = data;
    }

    public AvatorPendantModel getData() {
        return data;
    }
}
