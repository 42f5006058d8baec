package com.zaltatro.android.netmusic.discovery.flow.protocol;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Hands feed entries to the server, which answers each with the feed id that likes and comments
 * are sent under: {"status":1,"data":[{"flow_id":..,"feed_id":..}...]}. Each uploaded bean takes
 * its feed id. Blocks: call it off the main thread.
 */
public class FlowUploader {

    /** The upload's address; the first commit doesn't give it, so a placeholder host stands in. */
    public static final ConfigKey URL = new ConfigKey("listen.flow.upload_url");
    static final String DEFAULT_URL = "http://flow.music.example/v1/feed/upload";

    /** The answer: status 1 on success, and the entries that got a feed id. */
    public static class FlowUploadResult {
        public int status;
        public List<BaseFlowBean> data = new ArrayList<>();

        public boolean isSuccess() {
            return status == 1;
        }
    }

    public FlowUploadResult upload(List<BaseFlowBean> flowList) {
        FlowUploadResult result = new FlowUploadResult();
        StringBuilder ids = new StringBuilder();
        for (BaseFlowBean bean : flowList) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(bean.type).append(':').append(bean.flowId).append(':').append(bean.contentId);
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", UserPrefs.getValidUserId());
        params.put("list", ids.toString());
        try {
            JSONObject json = FlowResultBuilder.send("POST", URL, DEFAULT_URL, params);
            result.status = json.optInt("status");
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject entry = data.optJSONObject(i);
                if (entry == null) {
                    continue;
                }
                for (BaseFlowBean bean : flowList) {
                    if (bean.flowId == entry.optLong("flow_id") && entry.optLong("feed_id") > 0) {
                        bean.feedId = entry.optLong("feed_id");
                        result.data.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            result.status = 0;
        }
        return result;
    }
}
