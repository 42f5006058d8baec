/*
 * Statistics event that adds a search keyword as "kw" and an album id as "scid_albumid", each only
 * when it is non-empty.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

public class KeywordTraceTask extends StatisticsEvent {
    //搜索关键词
    private String keyword;
    private String albumId;

    /**
     * Routes the inherited kw setter into this class's keyword field, so the value goes out only
     * through the emptiness check below.
     */
    @Override
    public StatisticsEvent setKw(String kw) {
        return setKeyword(kw);
    }

    public KeywordTraceTask(Context context, StatisticsItem evt) {
        super(context, evt);
    }

    public KeywordTraceTask setAlbumId(String albumId) {
        this.albumId = albumId;
        return this;
    }

    public KeywordTraceTask setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /**
     * Runs after the base keys are added, so a non-empty keyword here replaces any "kw" the base
     * may have put.
     */
    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        if (!TextUtils.isEmpty(keyword))
            mKeyValueList.put("kw", keyword);
        if (!TextUtils.isEmpty(albumId))
            mKeyValueList.put("scid_albumid", albumId);
    }
}
