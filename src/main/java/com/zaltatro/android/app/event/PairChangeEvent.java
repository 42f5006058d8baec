package com.zaltatro.android.app.event;

/** The signed-in user changed through a web page: paired screens bring themselves up to date. */
public class PairChangeEvent {
}
