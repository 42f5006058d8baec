package com.zaltatro.android.app.player.shortvideo.event;

/** The like state of a short video changed; its views read the new state again. */
public class LikeChangedEvent {
}
