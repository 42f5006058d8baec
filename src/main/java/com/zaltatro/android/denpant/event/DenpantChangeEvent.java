package com.zaltatro.android.denpant.event;

import com.zaltatro.android.denpant.model.AvatorPendantModel;

/** Posted on the EventBus when the signed-in user's avatar pendant is loaded or changed. */
public class DenpantChangeEvent {
    private final AvatorPendantModel model;

    public DenpantChangeEvent(AvatorPendantModel model) {
        this.model = model;
    }

    public AvatorPendantModel getModel() {
        return model;
    }

    /** Whether the event carries a pendant, so that the lists showing it must redraw. */
    public boolean isChanged() {
        return model != null;
    }
}
