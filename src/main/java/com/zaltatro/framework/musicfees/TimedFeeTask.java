package com.zaltatro.framework.musicfees;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The fee check of the song playing at a point of its play (a trial's end): it carries the play's
 * duration and position to the listener and only answers it.
 */
public class TimedFeeTask extends ListFeeTask {
    private final int duration;
    private final long position;

    public TimedFeeTask(KGMusicWrapper wrapper, int duration, long position) {
        super(new KGMusicWrapper[]{wrapper});
        this.duration = duration;
        this.position = position;
        setFeeMode(2);
    }

    public int getDuration() {
        return duration;
    }

    public long getPlayPosition() {
        return position;
    }

    @Override
    protected boolean handsOnToQueue() {
        return false;
    }
}
