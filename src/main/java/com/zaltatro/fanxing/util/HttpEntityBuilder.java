package com.zaltatro.fanxing.util;

import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Map;

/** The body of the live part's POST requests: the parameters as a JSON object, in UTF-8. */
public class HttpEntityBuilder {

    public static HttpEntity build(Map<?, ?> params) {
        try {
            StringEntity entity = new StringEntity(new JSONObject(params).toString(), "UTF-8");
            entity.setContentType("application/json");
            return entity;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
