package com.zaltatro.android.app.fanxing.event;

/**
 * Posted by the subscribe state manager after its dialog; type 1 asks the follow list to redraw.
 */
public class KanSubscribeDialogEvent {

    public final int type;

    public KanSubscribeDialogEvent(int type) {
        this.type = type;
    }
}
