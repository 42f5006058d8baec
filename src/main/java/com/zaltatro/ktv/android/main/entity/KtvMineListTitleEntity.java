package com.zaltatro.ktv.android.main.entity;

/** The title row of a section of the "my sing" list: its words, the count beside them, and whether the section is open. */
public class KtvMineListTitleEntity {
    public String title;
    public String num;
    public int titleType;
    public boolean isExpand;
    public boolean isValid;
    /** The row above this title is itself a list title (the section before it is closed). */
    public boolean lastItemIsListTitle;
}
