package com.zaltatro.android.app.fanxing.spv.entity;

import java.util.ArrayList;

/**
 * A page of live rooms and short videos as the live service answers it: the rooms, and the
 * answer's state (1 is success) with its error code otherwise.
 */
public class FanxingRoomInfo {

    private ArrayList<FanxingRoomItem> items = new ArrayList<>();
    private int state;
    private int errorCode;

    public ArrayList<FanxingRoomItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FanxingRoomItem> items) {
        this.items = items;
    }

    /** The same rooms as getItems. */
    public ArrayList<FanxingRoomItem> getRoomList() {
        return items;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
