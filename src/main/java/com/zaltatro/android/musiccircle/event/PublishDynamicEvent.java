package com.zaltatro.android.musiccircle.event;

/** Asks the follow page to open the page that publishes a new dynamic. */
public class PublishDynamicEvent {
}
