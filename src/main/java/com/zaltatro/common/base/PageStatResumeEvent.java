package com.zaltatro.common.base;

/**
 * Posted when the page that is on screen is seen again, so pages that time how long they are
 * viewed start a new timing.
 */
public class PageStatResumeEvent {
}
