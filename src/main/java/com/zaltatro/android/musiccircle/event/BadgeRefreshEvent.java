package com.zaltatro.android.musiccircle.event;

/** The dynamic badges changed: the follow page places its tab's red dot again. */
public class BadgeRefreshEvent {
}
