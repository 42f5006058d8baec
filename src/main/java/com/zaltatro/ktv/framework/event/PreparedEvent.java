package com.zaltatro.ktv.framework.event;

/**
 * Posted on EventBus when the KTV player has prepared its source and no listener was set (or its process died).
 */
public class PreparedEvent {
}
