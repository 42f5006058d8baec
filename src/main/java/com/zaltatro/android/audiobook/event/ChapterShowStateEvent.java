package com.zaltatro.android.audiobook.event;

/** Whether the chapter list shows its chapters' state marks. */
public class ChapterShowStateEvent {
    private final boolean show;

    public ChapterShowStateEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
