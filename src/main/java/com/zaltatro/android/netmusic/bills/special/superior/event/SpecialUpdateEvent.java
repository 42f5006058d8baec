package com.zaltatro.android.netmusic.bills.special.superior.event;

/**
 * Posted when a collected playlist's details change on the server: its name, cover and count of
 * versions (orderType), by its global collection id.
 */
public class SpecialUpdateEvent {

    public final String playlistId;
    public final String name;
    public final String iconUrl;
    public final int orderType;

    public SpecialUpdateEvent(String playlistId, String name, String iconUrl, int orderType) {
        this.playlistId = playlistId;
        this.name = name;
        this.iconUrl = iconUrl;
        this.orderType = orderType;
    }
}
