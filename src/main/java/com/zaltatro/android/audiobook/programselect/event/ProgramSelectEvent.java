package com.zaltatro.android.audiobook.programselect.event;

/** Posted on the EventBus when programs were bought on the program-select page, so that the fee state of songs is synced. */
public class ProgramSelectEvent {
}
