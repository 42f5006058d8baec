package com.zaltatro.android.app.lyrics_video.effectvideo;

/**
 * Posted on the default EventBus when the lyric effect video flow is done (the save and share
 * screen's done button), so that the effect video screens behind it close too.
 */
public class FinishEvent {
}
