package com.zaltatro.framework.audioad.event;

/**
 * Posted when an audio ad starts, so that the screens drop the song's avatar; one made with
 * adShown false tells that the ad is over.
 */
public class AudioAdEvent {

    private final boolean adShown;

    public AudioAdEvent() {
        this(true);
    }

    public AudioAdEvent(boolean adShown) {
        this.adShown = adShown;
    }

    /** Whether the ad shows now (true when it starts). */
    public boolean isAdShown() {
        return adShown;
    }
}
