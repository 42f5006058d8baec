package com.zaltatro.android.monthlyproxy;

/** The callback type of the carrier plan helper; UnicomProxyHelper.EmptyCallback is the one that answers nothing. */
public interface LyricsParser {
}
