package com.zaltatro.android.app.fanxing.live.event;

/**
 * Asks the live page of the given host (opened from outside the live tab or not) to show the
 * classify dialog now: sent when the dialog's wait runs out or its button is tapped.
 */
public class ClassifyTryShowDialogEvent extends KanLiveFragmentEvent {

    public ClassifyTryShowDialogEvent(boolean isFromOut) {
        super(isFromOut);
    }
}
