package com.zaltatro.common.network.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.request.BaseNetRequest;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * A request that NetworkManager sends: its method, its address (given, or read from the config
 * under getUrlConfigKey / getConfigKey), the query that getGetRequestParams appends, its headers and,
 * for POST, its body.
 */
public abstract class AbstractNetRequest implements BaseNetRequest {
    /** The request's parameters; getGetRequestParams makes the query of them. */
    protected Hashtable<String, Object> params;
    /** The same parameters under the name that other requests fill them by; setParams sets both. */
    protected Hashtable<String, Object> dragIcon;

    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
        this.dragIcon = params;
    }

    /** The parameters after signing; the same as setParams. */
    public void setSignedParams(Hashtable<String, Object> params) {
        setParams(params);
    }

    public void setRequestParams(Hashtable<String, Object> params) {
        setParams(params);
    }

    /** The parameters of a GET, which go in its query; a subclass's own setParams (its body) is left alone. */
    public void setGetParams(Hashtable<String, Object> params) {
        this.params = params;
        this.dragIcon = params;
    }

    /** The parameters the request was given, under whichever name it filled them. */
    protected Hashtable<String, Object> requestParams() {
        return dragIcon != null && !dragIcon.isEmpty() ? dragIcon : params;
    }

    /** "GET" or "POST" */
    public String getRequestType() {
        return "GET";
    }

    /** The POST body, or null for none. */
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    /** The module name that logs and statistics file this request under. */
    public String getRequestModuleName() {
        return getClass().getSimpleName();
    }

    /** The config key of this request's address. */
    public ConfigKey getConfigKey() {
        return null;
    }

    /** The config key of this request's address, when it differs from getConfigKey. */
    public ConfigKey getUrlConfigKey() {
        return getConfigKey();
    }

    /**
     * The query appended to the address: "a=1&b=2", or with its leading "?". By default the
     * parameters as "?name=value&..." (values as given, not encoded again); "" without any.
     */
    public String getGetRequestParams() {
        Hashtable<String, Object> params = requestParams();
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                    .append(entry.getValue());
        }
        return query.toString();
    }

    public Header[] getHttpHeaders() {
        return null;
    }

    public boolean isCacheable() {
        return false;
    }

    /** The address: the config's value under the url key. */
    public String getUrl() {
        ConfigKey key = getUrlConfigKey();
        return key == null ? null : ConfigManager.getInstance().getString(key);
    }

    /** The address the request is sent to, without its query. */
    public String getRequestUrl() {
        return getUrl();
    }

    /** Called before a request is sent again; requests that keep state per send clear it here. */
    public void reset() {
    }
}
