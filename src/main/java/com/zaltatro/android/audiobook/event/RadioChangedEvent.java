package com.zaltatro.android.audiobook.event;

/** Posted when an AI radio's programs changed (one added or taken out), so its lists load again. */
public class RadioChangedEvent {
}
