package com.zaltatro.android.useraccount.event;

/** The user's real name was verified; a web page that asked for it reloads on return. */
public class RealNameVerifiedEvent {
}
