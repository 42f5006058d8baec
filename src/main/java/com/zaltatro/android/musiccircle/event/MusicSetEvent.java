package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.MusicSetEntity;

/**
 * Posted on the EventBus with the first page of a feed: the music set to show at its head, and
 * the api name of the feed it belongs to, so only that feed's page shows it.
 */
public class MusicSetEvent {
    private final String apiName;
    private final MusicSetEntity musicSet;

    public MusicSetEvent(String apiName, MusicSetEntity musicSet) {
        this.apiName = apiName;
        this.musicSet = musicSet;
    }

    public String getApiName() {
        return apiName;
    }

    public MusicSetEntity getMusicSet() {
        return musicSet;
    }
}
