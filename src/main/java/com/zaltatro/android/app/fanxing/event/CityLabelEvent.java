package com.zaltatro.android.app.fanxing.event;

/**
 * Posted with the city label the location page now shows; type 2 is a located or chosen city.
 */
public class CityLabelEvent {

    public final int type;
    public final String city;

    public CityLabelEvent(int type, String city) {
        this.type = type;
        this.city = city;
    }
}
