package com.zaltatro.android.kuqun.kuqunchat.location;

/** A place picked to send in a chat: its name (title), its address and its coordinates. */
public class LocationResult {
    private final String title;
    private final String address;
    private final double latitude;
    private final double longitude;

    public LocationResult(String title, String address, double latitude, double longitude) {
        this.title = title;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
