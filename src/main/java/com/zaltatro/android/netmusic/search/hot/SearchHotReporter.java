package com.zaltatro.android.netmusic.search.hot;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Reports the plays that search results start, which count towards a keyword's heat. */
public class SearchHotReporter {

    private static final SearchHotReporter INSTANCE = new SearchHotReporter();

    public static SearchHotReporter getInstance() {
        return INSTANCE;
    }

    /**
     * All songs of a result page were played: the page, the keyword, the tab's path, the page
     * that searched, the search's config and where the search came from.
     */
    public void reportPlayAll(int page, String keyword, String tabPath, long pageKey, String searchConfig,
                              int searchSource) {
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.SEARCH_VALID_PLAY)
                .setKw(keyword)
                .setFo(tabPath)
                .setSourceId(searchSource)
                .setCustom("page", String.valueOf(page))
                .setCustom("page_key", String.valueOf(pageKey))
                .setCustom("config", searchConfig == null ? "" : searchConfig));
    }
}
