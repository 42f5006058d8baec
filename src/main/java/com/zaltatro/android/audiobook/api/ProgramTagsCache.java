/*
 * Stores a ProgramTagsModel as Gson JSON under the RecCache key "cacheProgramTags" and reads it
 * back from that key. Writes run asynchronously on the RxJava io scheduler, while reads run on the
 * caller's thread.
 */
package com.zaltatro.android.audiobook.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.rec.cache.RecCache;
import com.zaltatro.common.utils.DebugLog;

import rx.schedulers.Schedulers;

public class ProgramTagsCache {

    //缓存 ProgramTagsModel
    public void cacheProgramTags(ProgramTagsModel tagsModel) {
        // Returns at once; serializing and writing happen later on an io thread, and any error
        // there is dropped without logging.
        rx.Observable.just(tagsModel)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<ProgramTagsModel, String>() {
                    @Override
                    public String call(ProgramTagsModel data) {
                        Gson gson = new Gson();
                        return gson.toJson(data);
                    }
                })
                .filter(new rx.functions.Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Empty JSON is not written, so any value already cached stays.
                        return !TextUtils.isEmpty(s);
                    }
                })
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String s) {
                        RecCache.putRecCache("cacheProgramTags", s);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 忽略错误
                    }
                });
    }

    //加载缓存数据
    public ProgramTagsModel loadCachedProgramTags() {
        // Gives null when nothing is cached or the stored JSON fails to parse; parse errors are
        // only logged.
        String json = RecCache.getRecCache("cacheProgramTags");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, ProgramTagsModel.class);
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }
        return null;
    }

    /**
     * True only for a non-null model whose data is also non-null.
     */
    public boolean hasData(ProgramTagsModel model) {
        return model != null && model.getData() != null;
    }

}
