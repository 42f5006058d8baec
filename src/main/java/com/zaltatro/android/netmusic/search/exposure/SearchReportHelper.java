package com.zaltatro.android.netmusic.search.exposure;

import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports the clicks on the banners of the search result pages: what was clicked (desc), the text
 * the user typed, the keyword searched and the result tab the banner stood on.
 */
public final class SearchReportHelper {
    private SearchReportHelper() {
    }

    /** A click on a banner of a search result page. */
    public static void reportClick(SearchPageContract page, EasyTraceEvent event, String desc,
                                   String searchText, String keyword, String tabName) {
        StatisticsReporter.submit(buildTask(page, event, desc, searchText, keyword, tabName));
    }

    /** A click on a follow button of a banner; followed tells whether it follows or unfollows. */
    public static void reportClickWithFlag(SearchPageContract page, EasyTraceEvent event, String desc,
                                           String searchText, String keyword, String tabName, boolean followed) {
        EasyTraceTask task = buildTask(page, event, desc, searchText, keyword, tabName);
        task.setSvar3(followed ? "1" : "0");
        StatisticsReporter.submit(task);
    }

    public static void reportBannerClick(SearchPageContract page, EasyTraceEvent event, String desc,
                                         String searchText, String keyword, String tabName) {
        reportClick(page, event, desc, searchText, keyword, tabName);
    }

    public static void traceBannerClick(SearchPageContract page, EasyTraceEvent event, String desc,
                                        String searchText, String keyword, String tabName) {
        reportClick(page, event, desc, searchText, keyword, tabName);
    }

    public static void reportEvent(SearchPageContract page, EasyTraceEvent event, String desc,
                                   String searchText, String keyword, String tabName) {
        reportClick(page, event, desc, searchText, keyword, tabName);
    }

    private static EasyTraceTask buildTask(SearchPageContract page, EasyTraceEvent event, String desc,
                                           String searchText, String keyword, String tabName) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), event);
        task.setFo("搜索/" + tabName);
        task.setSvar1(desc);
        task.setSvar2(searchText);
        task.setKw(keyword);
        if (page != null) {
            task.setSty(String.valueOf(page.getSearchType()));
        }
        return task;
    }
}
