package com.zaltatro.framework.event;

/**
 * Hears the events of a page (shown, hidden, its search made): a page keeps one for the helpers
 * that follow it. No page event is defined for it yet; a listener is a marker a page holds.
 */
public interface PageEventListener {
}
