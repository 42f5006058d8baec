package com.zaltatro.android.netmusic.discovery.tracker;

/** An ad that came into view: its advert id and its advert type, as ExposureReporter reports it. */
public class ExposureEvent {

    public final int advertId;
    public final int advertType;

    public ExposureEvent(int advertId, int advertType) {
        this.advertId = advertId;
        this.advertType = advertType;
    }
}
