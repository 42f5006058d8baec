package com.zaltatro.android.musiccircle.event;

/** The top badge of the dynamics was hidden (the follow page cleared it when its tab was shown). */
public class TopBadgeHiddenEvent {
}
