package com.zaltatro.android.app.personalfm.report;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;

/** Reports how long a song of personal FM ("guess you like") was heard, with the mode it played in. */
public class PersonalFmReporter {

    public static void reportPlayTime(String hash, long playDuration, int mode, int guessYouLikeMark, String source,
                                      int songSource) {
        StatisticsEvent event = new GuessStatEvent(KGCommonApplication.getContext(), mode);
        event.put("hash", hash);
        event.put("play_time", playDuration);
        event.put("mark", guessYouLikeMark);
        event.put("source", source);
        event.put("song_source", songSource);
        StatisticsManager.post(event);
    }
}
