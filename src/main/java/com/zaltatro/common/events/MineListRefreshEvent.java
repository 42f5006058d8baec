package com.zaltatro.common.events;

/** Posted when the lists of "my music" should draw again (e.g. a playlist's state changed elsewhere). */
public class MineListRefreshEvent {
}
