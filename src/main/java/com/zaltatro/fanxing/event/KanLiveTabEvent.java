package com.zaltatro.fanxing.event;

/**
 * Asks the live home page to show its live tab.
 */
public class KanLiveTabEvent {
}
