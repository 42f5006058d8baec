package com.zaltatro.android.app.additionalui.playingbar2;

/** Posted on the EventBus when the playing bar has been laid out again on resume. */
public class PlayingBarResumeEvent {
}
