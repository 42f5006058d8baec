/*
 * Holds one public integer index as a BaseEntity subclass.
 */
package com.zaltatro.ktv.android.playopus.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class IndexBean extends BaseEntity {
    public int index;
}
