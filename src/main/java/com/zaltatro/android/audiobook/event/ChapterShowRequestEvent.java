package com.zaltatro.android.audiobook.event;

/** Asks the album page to show the chapter list's state marks; it answers with a ChapterShowStateEvent. */
public class ChapterShowRequestEvent {
}
