package com.zaltatro.ktv.android.main.entity;

/**
 * One row of the "my sing" list: its kind (type, which picks the row's view) and what it shows
 * (a title, an opus, a text row ...).
 */
public class KtvMineListEntity {
    public int type;
    public Object entityObj;
    /** Its place among the entries of its group; grid rows take the column from index % 3. */
    public int index;
}
