package com.zaltatro.android.mymusic.program.event;

/**
 * Posted when the followed programs' own contents changed (new episodes, new titles), so that
 * the lists that show them reload.
 */
public class ProgramUpdateEvent {
}
