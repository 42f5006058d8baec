package com.zaltatro.android.msgcenter.event;

/** Posted on the EventBus when the main page is back, so that a message jump held back meanwhile goes on. */
public class MsgJumpResumeEvent {
}
