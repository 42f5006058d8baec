package com.zaltatro.android.musiccircle.bean;

/** One statistic shown above the user's own dynamics, e.g. a title, an amount and its unit. */
public class DynamicStateEntity {
    public final String title;
    public final String unit;
    public final int amount;

    public DynamicStateEntity(String title, String unit, int amount) {
        this.title = title;
        this.unit = unit;
        this.amount = amount;
    }
}
