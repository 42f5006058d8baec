/*
 * Entity carrying one public boolean flag, false by default.
 */
package com.zaltatro.ktv.android.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class FlagValue extends BaseEntity {
    public boolean enabled;
}
