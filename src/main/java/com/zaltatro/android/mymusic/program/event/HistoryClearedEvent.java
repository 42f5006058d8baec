package com.zaltatro.android.mymusic.program.event;

/** Posted when the history of the programs and channels played lately was cleared. */
public class HistoryClearedEvent {
}
