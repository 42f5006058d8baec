package com.zaltatro.ktv.framework.event;

/**
 * Posted on EventBus when the KTV player has played its source to the end and no listener was set (or its process died).
 */
public class CompletionEvent {
}
