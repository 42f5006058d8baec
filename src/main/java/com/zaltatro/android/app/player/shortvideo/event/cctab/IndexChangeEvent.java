package com.zaltatro.android.app.player.shortvideo.event.cctab;

/** The CC tab moved to another video of its list; its menu selects the playing one. */
public class IndexChangeEvent {
}
