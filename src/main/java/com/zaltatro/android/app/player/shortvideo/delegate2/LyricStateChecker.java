/*
 * Reports whether the lyric manager's current lyrics have nothing to show: no data, no row array,
 * or at most one row.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;

/**
 * 统一判定当前歌词是否处于"无可展示歌词"状态。
 */
public class LyricStateChecker {

    /**
     * 当前歌词是否为"无可展示歌词"状态。
     *
     * @return true 表示没有歌词数据或歌词不超过一行，
     * false 表示有可展示歌词
     */
    public static boolean isLyricUnavailable() {
        LyricData currentLyricData = LyricManager.getInstance().getLyricData();
        // A lyric with only one row still counts as unavailable, the same as missing data.
        return currentLyricData == null
                || currentLyricData.getRows() == null
                || currentLyricData.getRows().length <= 1;
    }
}
