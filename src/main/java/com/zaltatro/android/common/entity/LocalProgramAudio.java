package com.zaltatro.android.common.entity;

import com.zaltatro.framework.musicfees.MusicFeeUtils;

/**
 * One downloaded episode of a long-audio program, as the local program pages list it: a local
 * file with its place in the program, how far it was listened to and its free badge.
 */
public class LocalProgramAudio extends LocalMusic {

    /** The episode's number in its program, as shown on the row. */
    private int trackIndex;
    /** The order of the episode among the program's downloads (smaller first). */
    private int sortIndex;
    /** How far the episode was played, in milliseconds. */
    private long playedPosition;
    /** Whether the episode carries the free badge. */
    private boolean freeTag;

    public LocalProgramAudio() {
    }

    protected LocalProgramAudio(android.os.Parcel in) {
        super(in);
    }

    /** A downloaded episode made from its local song, with all the song's fields and file. */
    public static LocalProgramAudio of(LocalMusic music) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            music.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new LocalProgramAudio(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getPlayedPosition() {
        return playedPosition;
    }

    public void setPlayedPosition(long playedPosition) {
        this.playedPosition = playedPosition;
    }

    public boolean hasFreeTag() {
        return freeTag;
    }

    public void setFreeTag(boolean freeTag) {
        this.freeTag = freeTag;
    }

    /** Whether the episode is one that the VIP right unlocks, by its privilege. */
    public boolean isVipAudio() {
        return MusicFeeUtils.isVipSong(getPrivilege());
    }
}
