package com.zaltatro.android.netmusic.search.hintword;

import c.c.f_2;
import c.c.o;
import c.c.u;

import com.zaltatro.android.audiobook.entity.SearchHintEntity;

import okhttp3.RequestBody;

import java.util.Map;

import rx.e_2;

/**
 * Request definitions for hint words, hot recommendations and search tips. Callers build and sign
 * the query maps before passing them in.
 */
public interface HintWordApi {
    /**
     * 获取搜索词
     */
    @o
    c.b_2<HintWordResult> postHintWords(@u Map<String, String> params, @c.c.a_2 RequestBody body);

    /**
     * 获取热门搜索词
     */
    @f_2
    e_2<ProgramHotRecommend> getHotRecommend(@u Map<String, String> params);

    /**
     * 获取搜索建议
     */
    @f_2
    e_2<SearchHintEntity> getSearchTips(@u Map<String, String> params);
}
