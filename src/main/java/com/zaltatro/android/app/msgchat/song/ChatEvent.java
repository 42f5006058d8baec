package com.zaltatro.android.app.msgchat.song;

/**
 * Posted on the event bus when the chat input's paste filter ends a filtered paste and lets text
 * through again.
 */
public class ChatEvent {
}
