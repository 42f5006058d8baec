package com.zaltatro.android.app.player.shortvideo.event;

/** The short video drew its first frame. */
public class FirstFrameEvent {
}
