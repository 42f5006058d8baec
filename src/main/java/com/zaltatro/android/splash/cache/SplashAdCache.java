/*
 * Stores a list of splash ads in one file through the inherited saveItems and loadItems of
 * SplashFileCache, and gives that base class the text form of the list through the toJson2 and
 * fromJson2 overrides. saveAds and clear are synchronized on the instance. An empty list is
 * written as an empty string, which fromJson2 reads back as an empty list.
 */
package com.zaltatro.android.splash.cache;

import android.text.TextUtils;

import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.model.SplashListJsonCodec;
import com.zaltatro.android.splash.util.SplashUtil;
import com.zaltatro.common.exceptionreport.ExceptionReporter;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class SplashAdCache extends SplashFileCache<SplashAd> {

    private int cacheType = 0;

    public SplashAdCache(String filePath, int cacheType) {
        super(filePath);
        this.cacheType = cacheType;
    }

    public synchronized void clear() {
        deleteFile();
    }

    public synchronized boolean saveAds(List<SplashAd> ads) {
        try {
            return saveItems(ads);
        } catch (OutOfMemoryError e) {
            int count = ads == null ? 0 : ads.size();
            // The error is reported with the number of ads, counting 0 for a null list, and then
            // rethrown, so the caller still sees it.
            ExceptionReporter.getInstance().report(11749771, "存储发生OOM，存储广告个数：" + count);
            throw e;
        }
    }

    public List<SplashAd> getAds() {
        return loadItems();
    }

    @Override
    protected List<SplashAd> fromJson2(String str) throws JSONException {
        if (TextUtils.isEmpty(str)) {
            return Collections.emptyList();
        }
        List<SplashAd> ads = SplashListJsonCodec.fromJsonString(str);
        // Only a cache built with type 0 filters the decoded ads by type; any other type returns
        // them as decoded.
        if (cacheType == 0) {
            ads = SplashUtil.filterByType(ads, cacheType);
        }
        return ads;
    }

    @Override
    protected String toJson2(List<SplashAd> ads) throws JSONException {
        if (ads.isEmpty()) {
            return "";
        }
        return SplashListJsonCodec.toJsonString(ads);
    }
}
