package com.zaltatro.android.audioidentify;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A tab page of the song recognition screen (the listen and the hum page). The screen hands each
 * page where it was opened from, tells it of the recognition's state and of tab switches, and asks
 * it to stop its animation and put its views back when the recognition ends.
 */
public abstract class ChildSubFragmentBase extends DelegateFragment {

    /** The screen that holds this page. */
    protected DelegateFragment host;
    /** Where the recognition screen was opened from. */
    protected String fromSource;
    /** Where that opening first came from. */
    protected String originalSource;

    public void setHost(DelegateFragment host) {
        this.host = host;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    /** Stops the page's recording animation. */
    public abstract void stopAnimation();

    /** Puts the page's views back as they are before a recognition. */
    public abstract void resetView();

    /** The screen switched to the tab of this index. */
    public abstract void onTabSwitched(int currentTab);

    /** The recognition's state changed to state. */
    public abstract void setIdentifyState(int state);

    /** The recognition button was tapped (or a start was asked for): visible tells whether the page shows, force starts it even while busy. */
    public abstract void handleIdentifyClick(boolean visible, boolean force);

    /** Whether the page is recording or waiting for a recognition now. */
    public abstract boolean isIdentifying();

    /** The next recognition is started by a broadcast rather than by a tap. */
    public abstract void setStartedByBroadcast(boolean startedByBroadcast);

    /** How long (ms) the recognition may still take before it counts as timed out. */
    public abstract void setRemainingTime(long remainingMs);

    /** The recognition ended, with or without a result. */
    public abstract void onIdentifyEnd();

    /**
     * The recognition's answer: the result, the song offsets found, the recording's file, the
     * recognition type, the recording's length, how long the request took (ms), the result code,
     * a flag the screen passes as false, when the recording started, the two status flags of the
     * recognizer and whether the answer mixes several songs.
     */
    public abstract void onIdentifyResult(com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult result,
                                          long[] offsets, String recordPath, int type, int allTime,
                                          double requestDuration, int resultCode, boolean flag, long recordStartTime,
                                          boolean flagOne, boolean flagTwo, boolean mixed);

    /** The recognition was cancelled by the user. */
    public abstract void setCanceled(boolean canceled);

    /** The recognition request was sent at startTime (ms). */
    public abstract void onRequestStart(long startTime);
}
