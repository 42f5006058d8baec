package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

/**
 * A search page event that carries the keyword searched for: the entry to third-party results
 * shown and clicked.
 */
public class SearchTraceEvent extends KeywordTraceTask {
    public static final EasyTraceEvent THIRD_PARTY_SHOW = new EasyTraceEvent(19223, "SEARCH_THIRD_PARTY_SHOW", "曝光", "第三方资源入口");
    public static final EasyTraceEvent THIRD_PARTY_CLICK = new EasyTraceEvent(19224, "SEARCH_THIRD_PARTY_CLICK", "点击", "第三方资源入口");

    public SearchTraceEvent(EasyTraceEvent event, String keyword) {
        super(KGCommonApplication.getContext(), event);
        setKeyword(keyword);
    }
}
