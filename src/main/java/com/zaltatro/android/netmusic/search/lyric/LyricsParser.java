package com.zaltatro.android.netmusic.search.lyric;

/** An EventBus event: what the main page's top bar shows changed, so each top bar refreshes its content. */
public class LyricsParser {
}
