/*
 * Loads and saves the user's category-tab setup. fetchClassifyTab sends a GET with device details,
 * and saveClassifyTabs POSTs the chosen categories. Both share one request object with parameter
 * encryption turned on in the constructor. Each call sets the HTTP method before adding its
 * parameters, so the method set by one call applies to that call only. Category lists are sent as
 * one comma-separated id string built by joinCategoryIds.
 */
package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;

import com.zaltatro.android.app.fanxing.classify.entity.ClassifyTabConfigData;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import java.util.List;

public class ClassifyTabRequest extends HttpRequest {

    public ClassifyTabRequest(Context context) {
        super(context);
        enableEncryptParams();
    }

    /**
     * Switches to POST and sends the chosen categories in list order as one id string, together
     * with the times value given by the caller. saveCallback receives the raw response as a
     * String.
     */
    public void saveClassifyTabs(List<ClassifyMore> mClassifies, long times, DataCallback<String> saveCallback) {
        setGetMethod(false);
        String ids = joinCategoryIds(mClassifies);
        try {
            put("categories",ids);
            put("times",times);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request(FanxingKeys.CLASSIFY_TAB_SAVE, "http://live-api.example/live-home/index/classifyTab/v3/save", saveCallback);
    }

    public void fetchClassifyTab(List<ClassifyMore> mClassifies, DataCallback<ClassifyTabConfigData> callback) {
        setGetMethod(true);
        try {
            put("channel", String.valueOf(DisplayUtils.getChannelId(context)));
            put("device", DisplayUtils.getDeviceId(context));
            put("device_brand", android.os.Build.BRAND);
            put("device_model", android.os.Build.MODEL);
            put("device_manufacturer", android.os.Build.MANUFACTURER);
            if (GlobalUser.getKugouUserId() > 0) {
                put("kugouId", GlobalUser.getKugouUserId());
            }
            // A logged-in user sends kugouId and no categories, so the server uses the stored
            // setup. A guest with a non-empty local list sends that list instead.
            if (GlobalUser.getKugouUserId() <= 0 && mClassifies != null && mClassifies.size() > 0) {
                put("categories", joinCategoryIds(mClassifies));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        request(FanxingKeys.CLASSIFY_TAB, "http://live-api.example/live-home/index/classifyTab/v3", callback);
    }

    /**
     * Joins the category ids with commas and skips null entries. Example: ids 3, null, 7 give
     * "3,7". A null or empty list gives "".
     */
    private String joinCategoryIds(List<ClassifyMore> mClassifies) {
        StringBuilder builder = new StringBuilder();

        String ids = "";
        if (mClassifies != null && mClassifies.size() > 0) {
            int index = 0;
            for (ClassifyMore classifyMore : mClassifies) {
                if (classifyMore == null) {
                    continue;
                }

                // index counts only appended ids, so a leading null entry does not leave a stray
                // comma at the start.
                if (index > 0) {
                    builder.append(",");
                }
                builder.append(classifyMore.getcId());
                index++;
            }
            ids = builder.toString();
        }
        return ids;
    }
}
