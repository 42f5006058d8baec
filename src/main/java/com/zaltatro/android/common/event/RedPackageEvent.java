package com.zaltatro.android.common.event;

import com.zaltatro.android.common.entity.DynamicEntryEntity;

/** Posted on the EventBus when the server hands out the red-package entry, with its data. */
public class RedPackageEvent {
    private final DynamicEntryEntity.DataEntity entry;

    public RedPackageEvent(DynamicEntryEntity.DataEntity entry) {
        this.entry = entry;
    }

    public DynamicEntryEntity.DataEntity getEntry() {
        return entry;
    }
}
