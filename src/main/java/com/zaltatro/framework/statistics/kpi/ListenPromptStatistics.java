package com.zaltatro.framework.statistics.kpi;

import android.text.TextUtils;

import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * The statistics of the listen-prompt bar over a paid song: where the song came from, the module the
 * prompt counts under, and the prompt's exposure and click.
 */
public class ListenPromptStatistics {

    /** Where the song came from, as the statistics name it: its source path, else its source type's number. */
    public static String getSourceName(String source, int sourceType) {
        if (!TextUtils.isEmpty(source)) {
            return source;
        }
        return String.valueOf(sourceType);
    }

    /** The module the fee flow and the statistics count a prompt under: the prompt's own kind. */
    public static int getSourceKey(int promptType) {
        return promptType;
    }

    /** Sends the prompt's exposure (shown) or its click, with the song's key and where the song came from. */
    public static void sendPromptStatistics(boolean shown, int promptType, String songKey, String source) {
        KpiEvent event = new KpiEvent();
        event.setKind(getSourceKey(promptType));
        event.setShow(shown);
        event.setValue(songKey);
        event.setSourcePath(source);
        KpiReporter.report(new KpiEntityTask(event));
    }
}
