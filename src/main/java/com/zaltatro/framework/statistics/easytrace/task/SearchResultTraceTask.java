/*
 * Reports the outcome of a search from an EasyTraceEntity. It covers network and result state,
 * keyword, entry point, origin and the kinds of result items. It also lets ztcmark through only
 * for the no-focus search entry.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;

public class SearchResultTraceTask extends StatisticsEvent {
    /**
     * Read during assembly and in setZtcmark, so it must be set before either runs.
     */
    private EasyTraceEntity searchEntity;

    public SearchResultTraceTask(Context context, EasyTraceEntity entity) {
        super(context, EasyTraceEvent.SEARCH_RESULT);
        this.searchEntity = entity;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        String fs = "";
        // A network failure takes precedence over the result state, so "fs" records a network
        // error, results found, or no results.
        if (!searchEntity.isNetworkAvailable()) {
            fs = "网络异常";
        } else {
            fs = searchEntity.hasResult() ? "有搜索结果" : "无搜索结果";
        }
        mKeyValueList.put("fs", fs);
        mKeyValueList.put("kw", searchEntity.getKeyword());
        mKeyValueList.put("at", searchEntity.getAt());
        mKeyValueList.put("sct", searchEntity.getSct());
        // Radio origin is checked first, then the search page; anything else is reported as the MV
        // channel.
        if (searchEntity.isFromRadio()) {
            mKeyValueList.put("fo", "电台");
        } else if (searchEntity.isFromSearchPage()) {
            mKeyValueList.put("fo", "搜索页");
        } else {
            mKeyValueList.put("fo", "MV频道");
        }
        mKeyValueList.put("svar1", searchEntity.getSearchEntry());
        // svar2 is added only when the entity has song infos.
        if (searchEntity.getSongInfos() != null && searchEntity.getSongInfos().size() > 0) {
            StringBuffer b = new StringBuffer("");
            for (SongInfo3 songInfo3 : searchEntity.getSongInfos()) {
                // Types 3, 4 and 6 append a category, singer or radio label; any other type
                // appends nothing. A "/" still follows each item, so types [4, 5, 6] give the
                // singer label, then "//", then the radio label and a final "/".
                switch (songInfo3.getType()) {
                    case 3:
                        b.append("分类");
                        break;
                    case 4:
                        b.append("歌手");
                        break;
                    case 6:
                        b.append("电台");
                        break;
                }
                b.append("/");
            }
            mKeyValueList.put("svar2", b.toString());
        }
        if (!TextUtils.isEmpty(searchEntity.getSvar4())) {
            mKeyValueList.put("svar4", searchEntity.getSvar4());
        }
        if (!TextUtils.isEmpty(searchEntity.getSvar3())) {
            mKeyValueList.put("svar3", searchEntity.getSvar3());
        }
    }

    /**
     * Compares the entry text with describeSearchType(3); for other entries the call is ignored
     * and the task is returned unchanged.
     */
    @Override
    public StatisticsEvent setZtcmark(String ztcmark) {
        // 仅在搜索入口为无焦点时才设置 ztcmark
        if (searchEntity.getSearchEntry().equals(SearchTraceTask.describeSearchType(3))) {
            return super.setZtcmark(ztcmark);
        }
        return this;
    }
}
