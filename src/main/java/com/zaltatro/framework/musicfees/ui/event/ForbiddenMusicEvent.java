package com.zaltatro.framework.musicfees.ui.event;

/**
 * Posted when the copyright dialog reads the count of the list's songs without copyright again,
 * so that whatever shows that count refreshes it.
 */
public class ForbiddenMusicEvent {
}
