/*
 * Saves a recommendation entity as JSON in RecommendCache and reads it back while it is less than
 * seven days old. saveRecommend serializes with Gson on an io thread, then stamps the cache with
 * the write time. loadCached returns null when the JSON is empty, the cache is stale, or parsing
 * fails.
 */
package com.zaltatro.android.audiobook.recommend;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.common.utils.DebugLog;

import rx.schedulers.Schedulers;

public class RecommendStorage {

    public AudioBookYuekuRecommendEntity loadCached() {
        String
                json = RecommendCache.getInstance().getJson();
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // Staleness is checked before parsing, so old JSON is never parsed.
        if (!isCacheValid()) {
            return null;
        }

        try {
            // A parse error is logged and the method falls through to return null.
            return new Gson().fromJson(json, AudioBookYuekuRecommendEntity.class);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    public boolean isCacheValid() {
        long timestamp = RecommendCache.getInstance().getTimestamp();
        // The comparison is strict: a save from six days ago is valid, and one from exactly seven
        // days ago is not. An unset timestamp of 0 is always stale.
        return System.currentTimeMillis() - timestamp < DateUtils.DAY_IN_MILLIS * 7;
    }

    public void saveRecommend(AudioBookYuekuRecommendEntity entity){
        rx.Observable.just(entity)
        .subscribeOn(Schedulers.io())
        .map(new rx.functions.Func1<AudioBookYuekuRecommendEntity, String>() {
            @Override
            public String call(AudioBookYuekuRecommendEntity recommendEntity) {
                return new Gson().toJson(recommendEntity);
            }
        })
        .filter(new rx.functions.Func1<String, Boolean>() {
            @Override
            public Boolean call(String json) {
                // Empty JSON strings are dropped, so the cache is never stamped with empty
                // content.
                return !TextUtils.isEmpty(json);
            }
        })
        .subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String json) {
                // Runs on the io thread, so both cache fields are written off the main thread.
                RecommendCache.getInstance().setTimestamp(System.currentTimeMillis());
                RecommendCache.getInstance().setJson(json);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

    }
}
