package com.zaltatro.common.base;

/**
 * Posted when the page that is on screen stops being seen (the app went to the background or a
 * page opened over it), so pages that time how long they are viewed close their timing.
 */
public class PageStatPauseEvent {
}
