package com.zaltatro.android.app.player.shortvideo.event.misc;

/** Asks the short video page to hide its guide mask. */
public class MaskHideEvent {
}
