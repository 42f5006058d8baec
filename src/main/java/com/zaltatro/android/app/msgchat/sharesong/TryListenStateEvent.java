package com.zaltatro.android.app.msgchat.sharesong;

/** Posted on the EventBus when a try-listen of a song starts or ends, so the lists that show its state redraw. */
public class TryListenStateEvent {
}
