package com.zaltatro.framework.mymusic.cloudlist.event;

/**
 * Posted once when songs of the user's lists were found lost: the kind of list, one of
 * LoseMusicStatistics.TYPE_LOCAL, TYPE_COLLECT or TYPE_ALL.
 */
public class LoseSongEvent {
    public final int type;

    public LoseSongEvent(int type) {
        this.type = type;
    }
}
