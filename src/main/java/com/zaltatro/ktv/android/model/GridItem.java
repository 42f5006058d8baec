/*
 * Entity describing a grid cell by row and column, with a text label and an integer group, all set
 * by the constructor.
 */
package com.zaltatro.ktv.android.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;

public class GridItem extends BaseEntity {
    public int column;
    public int group;
    public String label;
    public int row;

    public GridItem(int row, int column, String label, int group) {
        this.row = row;
        this.column = column;
        this.label = label;
        this.group = group;
    }
}
