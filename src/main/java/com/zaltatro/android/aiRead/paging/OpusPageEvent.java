package com.zaltatro.android.aiRead.paging;

import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;

/** One page of works that a pager loaded; the model is null when the page failed. */
public class OpusPageEvent {
    private final AIOpusCollectionModel model;

    public OpusPageEvent(AIOpusCollectionModel model) {
        this.model = model;
    }

    public AIOpusCollectionModel getModel() {
        return model;
    }

    public boolean isFailed() {
        return model == null;
    }
}
