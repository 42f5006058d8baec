package com.zaltatro.android.mymusic.playlist.event;

/** Asks the "my music" page to show its login guide to a user who is not logged in. */
public class ShowLoginGuideEvent {
}
