package com.zaltatro.framework.lyric3.config;

/** Where a lyric view's timing starts: FIRST counts from the first lyric line. */
public enum StartOffsetMode {
    FIRST
}
