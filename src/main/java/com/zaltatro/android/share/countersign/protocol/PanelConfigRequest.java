package com.zaltatro.android.share.countersign.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request for a share configuration that is its own response handler: the parameters go out in
 * the given method to the address of the config key, and the answer is kept as text.
 */
public class PanelConfigRequest extends AbstractNetRequest implements ResponseHandler<Object> {
    private final String method;
    private final ConfigKey configKey;
    private final String url;
    private int type;
    private String response;

    public PanelConfigRequest(HashMap<String, Object> params, String method, ConfigKey configKey) {
        this(params, method, configKey, null);
    }

    /** The same request sent to the given address instead of a config key's. */
    public PanelConfigRequest(HashMap<String, Object> params, String method, String url) {
        this(params, method, null, url);
    }

    private PanelConfigRequest(HashMap<String, Object> params, String method, ConfigKey configKey, String url) {
        this.method = method;
        this.configKey = configKey;
        this.url = url;
        setParams(params == null ? new Hashtable<String, Object>() : new Hashtable<>(params));
    }

    /** 2: the parameters go out as a form body (of a POST) instead of in the query. */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getUrl() {
        return url != null ? url : super.getUrl();
    }

    @Override
    public String getGetRequestParams() {
        return type == 2 ? "" : super.getGetRequestParams();
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        if (type != 2 || params == null) {
            return null;
        }
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        try {
            return new UrlEncodedFormEntity(pairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getRequestType() {
        return method;
    }

    @Override
    public ConfigKey getConfigKey() {
        return configKey;
    }

    /** The answer's body, or null when none came. */
    public String getResponse() {
        return response;
    }

    @Override
    public void setContext(byte[] content) {
        response = content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    @Override
    public void getResponseData(Object data) {
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        response = null;
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        response = null;
    }

    @Override
    public Enum<?> getResponseType() {
        return NetworkResponseTypes.ResponseType.TEXT;
    }
}
