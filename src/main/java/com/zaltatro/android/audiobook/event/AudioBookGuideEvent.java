package com.zaltatro.android.audiobook.event;

/** An audiobook page asks the main screen to show the audiobook guide. */
public class AudioBookGuideEvent {
}
