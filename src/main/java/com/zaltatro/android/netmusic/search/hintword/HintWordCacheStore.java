/*
 * Reads, writes and checks the freshness of two cached payloads: hot recommendations kept as JSON
 * in the in-memory HintWordCache, and search tips stored through RecCache under the key
 * "cacheSearchHintTips". Reads parse with Gson and return null on an empty string or a parse
 * error. Writes serialize on the RxJava io scheduler and return before the value is stored.
 */
package com.zaltatro.android.netmusic.search.hintword;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.rec.cache.RecCache;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 数据的缓存策略逻辑与存取操作
 */
public class HintWordCacheStore {

    /**
     * Returns null rather than throwing, so a corrupt entry behaves like a cache miss.
     */
    public ProgramHotRecommend readCachedRecommend() {
        String json = HintWordCache.getInstance().getCachedJson();
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, ProgramHotRecommend.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    public void saveRecommendCache(ProgramHotRecommend data) {
        // Runs asynchronously, so a read right after this call may still see the previous JSON;
        // errors are only printed.
        rx.Observable.just(data).subscribeOn(Schedulers.io()).map(new Func1<ProgramHotRecommend, String>() {
            @Override
            public String call(ProgramHotRecommend programRecommendHotWord) {
                return new Gson().toJson(programRecommendHotWord);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return !TextUtils.isEmpty(s);
            }
        }).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String json) {
                HintWordCache.getInstance().setCachedJson(json);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Valid only with a non-empty data list and a server time less than an hour away from now.
     */
    public boolean isRecommendValid(ProgramHotRecommend data) {
        return data != null && data.getData() != null &&
                CollectionUtils.isNotEmpty(data.getData().getData_list()) &&
                isWithinOneHour(data.getCurrent_time());
    }

    /**
     * Works in seconds and takes the absolute gap: with now at 10000, both 6401 and 13599 pass and
     * 6400 fails, so timestamps up to an hour in the future also count.
     */
    public boolean isWithinOneHour(long currentTimeSeconds) {
        return Math.abs(System.currentTimeMillis() / 1000L - currentTimeSeconds) < 3600L;
    }

    public com.zaltatro.android.audiobook.entity.SearchHintEntity readCachedSearchTips() {
        String json = RecCache.getSearchHintCache("cacheSearchHintTips");
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, com.zaltatro.android.audiobook.entity.SearchHintEntity.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return null;
    }

    public void saveSearchTipsCache(com.zaltatro.android.audiobook.entity.SearchHintEntity data) {
        rx.Observable.just(data).subscribeOn(Schedulers.io()).map(new Func1<com.zaltatro.android.audiobook.entity.SearchHintEntity, String>() {
            @Override
            public String call(com.zaltatro.android.audiobook.entity.SearchHintEntity programRecommendHotWord) {
                // A null entity is stored as an empty string, which readCachedSearchTips then
                // treats as a miss.
                return programRecommendHotWord != null ? new Gson().toJson(programRecommendHotWord) : "";
            }
        }).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String json) {
                RecCache.putSearchHintCache("cacheSearchHintTips", json);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
