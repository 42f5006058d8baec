/*
 * Read-only holder for an extras Bundle and a timestamp, which start as null and 0 and have
 * getters only.
 */
package com.zaltatro.ktv.android.model;

import android.os.Bundle;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class ExtraHolder extends BaseEntity {
    private Bundle extras = null;
    private long timestamp = 0;

    public Bundle getExtras() {
        return this.extras;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
