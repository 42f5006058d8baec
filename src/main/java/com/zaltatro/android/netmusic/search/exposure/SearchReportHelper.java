package com.zaltatro.android.netmusic.search.exposure;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.entity.SearchParams;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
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

    /**
     * The live singers shown beside a result row: their room ids (comma separated), the row's place
     * (1-based) and the total of the results.
     */
    public static void reportSingersShown(SearchPageContract page, EasyTraceEvent event, int position, int total,
                                          KGSong song, String tabName, String roomIds) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), event);
        task.setFo("搜索/" + tabName);
        task.setSvar1(roomIds);
        task.setIvar2(String.valueOf(position));
        task.setIvar3(String.valueOf(total));
        if (song != null) {
            task.setSn(song.getDisplayName());
            task.setSh(song.getHashValue());
        }
        if (page != null) {
            task.setSty(String.valueOf(page.getSearchType()));
        }
        StatisticsReporter.submit(task);
    }

    /**
     * The first page of a search came back: the keyword, its search id, the total ("-2" without a
     * network), the tag summary, the correction the server offered (empty for none) and whether
     * the page showed it (1) or it came too late (0).
     */
    public static void reportResult(SearchPageContract page, AuthorInfo2 correction, SearchParams params,
                                    String keyword, boolean shown, AbsFrameworkFragment fragment) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.SEARCH_RESULT);
        task.setFo(fragment != null ? fragment.getSourcePath() : "搜索");
        task.setKw(keyword);
        task.setSvar1(params.getTagSummary());
        task.setSvar2(correction != null && correction.isValid() ? correction.getCorrectionTip() : "");
        task.setSvar3(shown ? "1" : "0");
        task.setIvar5(params.getTotalText());
        task.setCustom("search_id", params.getSearchId());
        if (page != null) {
            task.setSty(String.valueOf(page.getSearchType()));
        }
        StatisticsReporter.submit(task);
    }

    /**
     * The first page of a search of a page without a search id, total or tag summary (the program
     * and karaoke tabs) came back and is shown: the result report of the searching fragment.
     */
    public static void report(AbsFrameworkFragment fragment, AuthorInfo2 correction, String keyword) {
        SearchParams params = new SearchParams();
        params.setSearchId("");
        params.setTagSummary("");
        params.setTotalText("");
        reportResult(null, correction, params, keyword, true, fragment);
    }

    /** As above, for a page whose answer carries its correction as the corrected words alone. */
    public static void report(AbsFrameworkFragment fragment, String correctionTip, String keyword) {
        AuthorInfo2 correction = new AuthorInfo2();
        correction.setCorrectionTip(correctionTip);
        correction.setHasCorrection(correctionTip != null && correctionTip.length() > 0);
        report(fragment, correction, keyword);
    }

    /** As above, for a page (the user tab) whose answer carries no correction; index is its place in the results. */
    public static void report(AbsFrameworkFragment fragment, int index, String keyword) {
        report(fragment, (String) null, keyword);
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
