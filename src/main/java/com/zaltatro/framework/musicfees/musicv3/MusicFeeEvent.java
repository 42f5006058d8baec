package com.zaltatro.framework.musicfees.musicv3;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Tells the screens that the fee state of the playing song changed: the status the playback
 * service reports for it, and whether only its listen part plays, so that the listen-part bar (and
 * the space kept for it under lists and the player bar) shows or goes.
 */
public class MusicFeeEvent {
    private final int feeStatus;
    private final boolean showListenPart;

    /** The listen-part state is read from the playback service. */
    public MusicFeeEvent(int feeStatus) {
        this(feeStatus, PlaybackServiceUtil.isPlayingListenPart());
    }

    public MusicFeeEvent(int feeStatus, boolean showListenPart) {
        this.feeStatus = feeStatus;
        this.showListenPart = showListenPart;
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    public int getData() {
        return feeStatus;
    }

    public boolean isShowListenPart() {
        return showListenPart;
    }

    /** Whether the listen-part bar shows, the same as isShowListenPart. */
    public boolean isVisible() {
        return showListenPart;
    }

    public boolean isBarShown() {
        return showListenPart;
    }

    public boolean getValue() {
        return showListenPart;
    }
}
