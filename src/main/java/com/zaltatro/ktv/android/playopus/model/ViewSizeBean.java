/*
 * Holds a width and height pair as public integer fields.
 */
package com.zaltatro.ktv.android.playopus.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class ViewSizeBean extends BaseEntity{
    public int width;
    public int height;
}
