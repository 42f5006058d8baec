/*
 * Page statistics task that adds the search type "st" and page type "pt" when they are non-empty,
 * and stores a total count as a custom field.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatisticsItem;

public class PageTraceTask extends EasyTraceTask {
    private String pageType;

    public PageTraceTask(StatisticsItem event) {
        super(event);
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        // st is inherited from EasyTraceTask; an empty value leaves the key out.
        if (!TextUtils.isEmpty(st)) {
            mKeyValueList.put("st", st);
        }
        if (!TextUtils.isEmpty(pageType)) {
            mKeyValueList.put("pt", pageType);
        }
    }

    /** How many results the page had (total). */
    public void setTotalCount(String totalCount) {
        // Stored through setCustom under "total", not as its own field.
        setCustom("total", totalCount);
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
}
