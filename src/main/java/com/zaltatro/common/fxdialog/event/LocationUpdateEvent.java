package com.zaltatro.common.fxdialog.event;

/** Posted after a successful location fix, with its address and city code. */
public class LocationUpdateEvent {

    public final String address;
    public final String cityCode;

    public LocationUpdateEvent(String address, String cityCode) {
        this.address = address;
        this.cityCode = cityCode;
    }
}
