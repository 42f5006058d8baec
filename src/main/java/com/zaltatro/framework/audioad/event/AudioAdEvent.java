package com.zaltatro.framework.audioad.event;

/** Posted when an audio ad starts, so that the screens drop the song's avatar. */
public class AudioAdEvent {
}
