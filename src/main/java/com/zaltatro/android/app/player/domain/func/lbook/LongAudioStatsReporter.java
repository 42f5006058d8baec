/*
 * Sends statistics for the long-audio player page, and only while long audio is playing. Both
 * methods return early otherwise, so nothing is reported for ordinary songs.
 */
package com.zaltatro.android.app.player.domain.func.lbook;

import android.text.TextUtils;

import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class LongAudioStatsReporter {
    public static void reportLongAudioShow() {
        if (!LongAudioUtils.isLongAudioPlaying())
            return;
        StatisticsReporter.reportItem(EasyTraceKeys.LONG_AUDIO_SHOW);
    }

    public static void reportTabClick(String name) {
        if (!LongAudioUtils.isLongAudioPlaying())
            return;
        // Maps a tab title to a click key by a case-insensitive exact match against three fixed
        // titles; a null, empty or unmatched name reports nothing.
        if (!TextUtils.isEmpty(name)) {
            if ("歌曲".equalsIgnoreCase(name)) {
                StatisticsReporter.reportItem(EasyTraceKeys.LBOOK_TAB_SONG_CLICK);
            } else if ("竖屏MV".equalsIgnoreCase(name)) {
                StatisticsReporter.reportItem(EasyTraceKeys.LBOOK_TAB_VERTICAL_MV_CLICK);
            } else if ("相关".equalsIgnoreCase(name)) {
                StatisticsReporter.reportItem(EasyTraceKeys.LBOOK_TAB_RELATED_CLICK);
            }
        }
    }
}
