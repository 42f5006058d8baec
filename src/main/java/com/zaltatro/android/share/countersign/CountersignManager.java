package com.zaltatro.android.share.countersign;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.share.countersign.entity.CountersignRequest;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.EncodeUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Gets share codes from the share service (setting countersign_create_url): the code that, typed
 * into search, opens what was shared. Synchronous: call it off the main thread.
 */
public class CountersignManager {
    private static final ConfigKey CREATE_URL = new ConfigKey("countersign_create_url");
    private static final CountersignManager INSTANCE = new CountersignManager();

    public static CountersignManager getInstance() {
        return INSTANCE;
    }

    private CountersignManager() {
    }

    /** The code for what request describes; a result without a code when the service gave none. */
    public CountersignResult request(CountersignRequest request) {
        HashMap<String, Object> params = new LinkedHashMap<>();
        params.put("type", request.getType());
        params.put("source", request.getSource());
        params.put("data", new Gson().toJson(request.getData()));
        params.put("sign_key", request.getSignKey() == null ? "" : request.getSignKey());
        params.put("userid", UserPrefs.getValidUserId());
        if (!TextUtils.isEmpty(request.getKey())) {
            params.put("key", request.getKey());
        }
        if (!TextUtils.isEmpty(request.getName())) {
            params.put("name", request.getName());
        }
        PanelConfigRequest call = new PanelConfigRequest(params, "POST", CREATE_URL);
        try {
            NetworkManager.getInstance().execute(call, call);
            JSONObject root = new JSONObject(call.getResponse());
            JSONObject data = root.optInt("status") == 1 ? root.optJSONObject("data") : null;
            if (data != null) {
                return new CountersignResult(data.optString("code", null), data.optString("share_url", null),
                        data.optString("request_id", null));
            }
        } catch (Exception e) {
            // no answer, or one that could not be read: no code
        }
        return new CountersignResult(null, null, null);
    }

    /**
     * The share page's long link with the title of what is shared added (as cs_title), so the page
     * and the code made from it name it.
     */
    public static String sign(String url, String title) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "cs_title=" + EncodeUtils.urlEncode(title);
    }
}
