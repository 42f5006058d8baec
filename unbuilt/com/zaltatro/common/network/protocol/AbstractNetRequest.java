package com.zaltatro.common.network.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * A request that NetworkManager sends: its method, its address (given, or read from the config
 * under getUrlConfigKey / getConfigKey), the query that getGetRequestParams appends, its headers and,
 * for POST, its body.
 */
public abstract class AbstractNetRequest {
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

    /** The query appended to the address: "a=1&b=2", or with its leading "?". */
    public String getGetRequestParams() {
        return "";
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

    /** Called before a request is sent again; requests that keep state per send clear it here. */
    public void reset() {
    }
}
