/*
 * Entity carrying one public long duration, zero by default.
 */
package com.zaltatro.ktv.android.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class TimedValue extends BaseEntity {
    public long duration;
}
