package com.zaltatro.common.event;

/** Posted when the song lists on screen should read their songs again and redraw. */
public class ListRefreshEvent {
}
