package com.zaltatro.android.app.player.shortvideo.cache.data;

/** The short video data that the short video hub keeps. */
public class SvDataCache {
}
