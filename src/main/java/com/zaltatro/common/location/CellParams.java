package com.zaltatro.common.location;

/**
 * What a location request carries: the tag of the caller that asks (for the logs and the location
 * statistics), and the mobile country and network codes of the cell, -1 while unknown.
 */
public class CellParams {

    private final String tag;
    private int mcc = -1;
    private int mnc = -1;

    private CellParams(String tag) {
        this.tag = tag;
    }

    public static CellParams create(String tag) {
        return new CellParams(tag);
    }

    public static CellParams of(String tag) {
        return create(tag);
    }

    public String getTag() {
        return tag;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }
}
