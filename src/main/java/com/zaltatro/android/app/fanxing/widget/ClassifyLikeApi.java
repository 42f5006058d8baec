/*
 * Wraps two endpoints of the live home service: a GET that fetches the list of like labels and a
 * POST that saves the ids of the chosen categories. Each method sets its own request method, fills
 * the inherited parameter map with device and user fields, and then calls request with a key and a
 * URL. fetchLikeLabels turns the list callback into a LabelsCallback that receives either the
 * parsed list or null. submitLikeCategories joins the ids into one comma-separated string and
 * sends nothing when there are none.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.bean.ClassifyEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.http.ListCallback;

import java.util.List;

public class ClassifyLikeApi extends HttpRequest {

    public ClassifyLikeApi(Context context) {
        super(context);
        // Runs once per instance, before either request method can put a parameter.
        enableEncryptParams();
    }
    /**
     * GET 分类喜好标签列表
     */
    public void fetchLikeLabels(Context context, final LabelsCallback callback) {
        // Set on every call because one instance can serve both requests; the presenter reuses a
        // single instance for fetching and saving.
        setGetMethod(true);
        try {
            put("platform", DisplayUtils.getPlatform(context));
            put("version", DisplayUtils.getVersion(context));
            put("channel", DisplayUtils.getChannel(context));
            put("device", DisplayUtils.getDeviceId(context));
            put("device_brand", android.os.Build.BRAND);
            put("device_model", android.os.Build.MODEL);// 手机型号
            put("device_manufacturer", android.os.Build.MANUFACTURER);// 手机厂商
            put("kugouId", UserPrefs.getValidUserId());/** 酷狗ID */
        } catch (Exception e) {
            e.printStackTrace();
        }

        request(FanxingKeys.LIKE_LABEL_LIST, "http://live-api.example/home/index/likeLabel/list",
                new ListCallback<ClassifyEntity>(ClassifyEntity.class) {
                    @Override
                    public void onSuccess(List<ClassifyEntity> list) {
                        if (callback != null) {
                            callback.onLabels(list);
                        }
                    }

                    @Override
                    public void fail(int errCode, String msg, ErrorType type) {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("REQ-9317_分类喜好列表", msg);
                        }
                        if (callback != null) {
                            // Failure is reported as null rather than as an error, so callers
                            // handle "no labels" and "request failed" on one path.
                            callback.onLabels(null);
                        }
                    }
                });
    }


    //POST 提交选中的分类喜好标签
    public void submitLikeCategories(Context context, List<Integer> data, DataCallback<String> callback) {
        setGetMethod(false);
        String text = "";
        // Example: [3, 12, 7] becomes "3,12,7". For a null or empty list, text stays empty.
        if (data != null && !data.isEmpty()) {
            text = TextUtils.join(",", data.toArray(new Integer[0]));

        }
        // With no ids, the method returns before any parameter is put and before any request, so
        // the callback is never called. The method has already been switched to POST by this
        // point.
        if (TextUtils.isEmpty(text)) return;
        if (DebugLog.isDebug) {
            DebugLog.logDebug("待提交分类列表", text);
        }
        try {
            put("platform", DisplayUtils.getPlatform(context));
            put("version", DisplayUtils.getVersion(context));
            put("channel", DisplayUtils.getChannel(context));
            put("device", DisplayUtils.getDeviceId(context));
            put("pid", UserPrefs.getValidUserId());
            put("appid", UserPrefs.getKey150Value());
            put("token", UserPrefs.getLoginAccountName());
            put("likeCategories", text);
            // The timestamp is the client's current time in milliseconds.
            put("times", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        request(FanxingKeys.LIKE_LABEL_SAVE, "http://live-api.example/home/index/likeLabel/save", callback);
    }

    /**
     * The single method receives the parsed labels, or null when the fetch failed.
     */
    public interface LabelsCallback {
        void onLabels(List<ClassifyEntity> labels);
    }
}
