package com.zaltatro.android.app.player.runmode;

/**
 * One fix of a run's route as it is uploaded and fetched again: longitude, latitude and the
 * fix's accuracy in metres.
 */
public class RunLocationBss {

    private double longitude;
    private double latitude;
    private float accuracy;

    public RunLocationBss(double longitude, double latitude, float accuracy) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return "RunLocationBss{longitude=" + longitude + ", latitude=" + latitude + ", accuracy=" + accuracy + "}";
    }
}
