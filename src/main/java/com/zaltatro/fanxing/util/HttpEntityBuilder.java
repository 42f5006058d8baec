package com.zaltatro.fanxing.util;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Map;

/**
 * The body of the live part's POST requests: the parameters as a JSON object, in UTF-8. Made as a
 * request of its own, it is sent to the address given (or the config's under its key): as a GET
 * with its parameters in the query, or else as a POST with them as the body.
 */
public class HttpEntityBuilder extends AbstractNetRequest {

    private final boolean get;
    private ConfigKey configKey;
    private String url;

    public HttpEntityBuilder(boolean get) {
        this.get = get;
    }

    public void setConfigKey(ConfigKey configKey) {
        this.configKey = configKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public ConfigKey getConfigKey() {
        return configKey;
    }

    @Override
    public String getUrl() {
        String configured = super.getUrl();
        return configured == null || configured.isEmpty() ? url : configured;
    }

    @Override
    public String getRequestType() {
        return get ? "GET" : "POST";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        Map<String, Object> params = requestParams();
        return get || params == null || params.isEmpty() ? null : build(params);
    }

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
