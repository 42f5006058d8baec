package com.zaltatro.android.musiccloud.bean;

/** Posted when it is known whether the user has songs in the music cloud. */
public class MusicCloudStateEvent {
    public final boolean hasCloudMusic;

    public MusicCloudStateEvent(boolean hasCloudMusic) {
        this.hasCloudMusic = hasCloudMusic;
    }
}
