package com.zaltatro.android.denpant.event;

import com.zaltatro.android.denpant.model.AvatorPendantModel;

/** The user's avatar pendant changed; carries the new pendant and the request it came with. */
public class PendantEvent {
    private final AvatorPendantModel model;
    private String sourceJson;

    public PendantEvent(AvatorPendantModel model) {
        this.model = model;
    }

    public AvatorPendantModel getModel() {
        return model;
    }

    public String getSourceJson() {
        return sourceJson;
    }

    public void setSourceJson(String sourceJson) {
        this.sourceJson = sourceJson;
    }
}
