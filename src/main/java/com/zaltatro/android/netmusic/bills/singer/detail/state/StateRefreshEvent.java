package com.zaltatro.android.netmusic.bills.singer.detail.state;

/** Asks the singer's song list to redraw its rows (their states changed). */
public class StateRefreshEvent {
}
