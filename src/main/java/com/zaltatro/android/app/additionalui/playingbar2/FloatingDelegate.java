package com.zaltatro.android.app.additionalui.playingbar2;

/** A floating form of the playing bar that the bar lets go of when it is released. */
public interface FloatingDelegate {

    void release();
}
