package com.zaltatro.android.app.fanxing.api;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

import java.util.ArrayList;

/**
 * Loads the category list of the video and live lists on the calling thread (callers run it off
 * the main thread): the categories (classify) and the region channels.
 */
public class FanxingCategoryLoader {

    /** The answer (Gson reads it by these field names); categories holds both lists, categories first. */
    public static class FanxingCategoryResult {
        public ArrayList<ClassifyItem> classifyList;
        public ArrayList<ClassifyItem> regionList;
        public transient ArrayList<ClassifyItem> categories = new ArrayList<>();
    }

    /** The list; null when the request failed. */
    public FanxingCategoryResult load() {
        final FanxingCategoryResult[] loaded = new FanxingCategoryResult[1];
        HttpRequest request = new HttpRequest(KGCommonApplication.getContext());
        request.put("platform", 1);
        request.syncRequest(false, FanxingKeys.CATEGORY_LIST, "http://mo.live-service.example/mfx/video/category/list",
                new DataCallback<FanxingCategoryResult>(FanxingCategoryResult.class) {
            @Override
            public void success(FanxingCategoryResult data, long time) {
                loaded[0] = data;
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
            }
        });
        FanxingCategoryResult result = loaded[0];
        if (result != null) {
            result.categories = new ArrayList<>();
            if (result.classifyList != null) {
                result.categories.addAll(result.classifyList);
            }
            if (result.regionList != null) {
                result.categories.addAll(result.regionList);
            }
        }
        return result;
    }
}
