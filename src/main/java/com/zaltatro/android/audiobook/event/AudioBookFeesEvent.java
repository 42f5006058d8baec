package com.zaltatro.android.audiobook.event;

/** An audiobook was bought or its price changed: the fee state is synced again. */
public class AudioBookFeesEvent {
}
