package com.zaltatro.android.recommend;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.List;

/**
 * Reports the search words that songs were last played from (the history RecommendUtil keeps,
 * newest first), so that the recommendations can follow them: the words joined by commas, and
 * how many there are.
 */
public class SearchKeywordReporter {

    public void reportSearchKeywords(List<RecommendUtil.SourceTag> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        StringBuilder words = new StringBuilder();
        int count = 0;
        for (RecommendUtil.SourceTag tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.tag)) {
                continue;
            }
            if (words.length() > 0) {
                words.append(',');
            }
            words.append(tag.tag);
            count++;
        }
        if (words.length() == 0) {
            return;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), TraceEvents.SEARCH_HISTORY_STATE)
                .setKw(words.toString())
                .setSvar1(String.valueOf(count)));
    }
}
