/* Part of the stand-in for the native player library's video converter (see VideoConvert): the
 * result of a cut, posted on the EventBus. */
package com.zaltatro.common.player.kugouplayer;

public class VideoCurResultEvent {
    public static final int STATUS_DONE = 1;
    public static final int STATUS_FAILED = 2;

    /** 1: the cut file is written; 2: the cut failed. */
    public final int status;

    public VideoCurResultEvent(int status) {
        this.status = status;
    }
}
