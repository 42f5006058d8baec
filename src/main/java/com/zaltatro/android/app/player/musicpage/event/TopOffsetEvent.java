/*
 * Cover offset request; duration is animator milliseconds, default 300.
 */
package com.zaltatro.android.app.player.musicpage.event;

public class TopOffsetEvent {
    public int offset = 0;
    public long duration = 300;

    public TopOffsetEvent(int offset) {
        this.offset = offset;
    }
}
