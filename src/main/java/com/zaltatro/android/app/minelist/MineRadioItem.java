/*
 * Row model that pairs a view type with untyped data, which each holder casts to its own expected
 * type.
 */
package com.zaltatro.android.app.minelist;

public class MineRadioItem {
    public int viewType;
    public Object data;

    private int payload;

    public int getPayload() {
        return payload;
    }

    public void setPayload(int payload) {
        this.payload = payload;
    }

}
