package com.zaltatro.android.mymusic.playlist.event;

/** A playlist entry of "my music" needs a logged-in user; the login page was opened for it. */
public class LoginRequiredEvent {
}
