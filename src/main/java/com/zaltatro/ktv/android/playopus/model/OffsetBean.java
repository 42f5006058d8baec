/*
 * Holds a horizontal and vertical integer offset as a BaseEntity.
 */
package com.zaltatro.ktv.android.playopus.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class OffsetBean extends BaseEntity {
    public int offsetX;
    public int offsetY;
}
