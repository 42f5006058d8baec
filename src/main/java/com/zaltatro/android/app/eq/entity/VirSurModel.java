package com.zaltatro.android.app.eq.entity;

/** What a list shows of a VirSurSound: its id, whether it is playing now, its names and file. */
public class VirSurModel {
    public final String soundId;
    public final boolean inPlayback;
    public final String title;
    public final String artist;
    public final String visPath;
    public final int visState;

    public VirSurModel(String soundId, boolean inPlayback, String title, String artist, String visPath, int visState) {
        this.soundId = soundId;
        this.inPlayback = inPlayback;
        this.title = title;
        this.artist = artist;
        this.visPath = visPath;
        this.visState = visState;
    }
}
