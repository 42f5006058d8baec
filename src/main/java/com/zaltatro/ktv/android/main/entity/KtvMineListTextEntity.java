package com.zaltatro.ktv.android.main.entity;

/** A text row of the "my sing" list (such as "show more"): its kind, its words, and whether it is loading the rest. */
public class KtvMineListTextEntity {
    public int textType;
    public String content;
    public boolean isLoading;
}
