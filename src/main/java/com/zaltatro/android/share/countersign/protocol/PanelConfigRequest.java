package com.zaltatro.android.share.countersign.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.Header;

/**
 * A request for a share configuration that is its own response handler: the parameters go out in
 * the given method to the address of the config key, and the answer is kept as text.
 */
public class PanelConfigRequest extends AbstractNetRequest implements ResponseHandler<Object> {
    private final String method;
    private final ConfigKey configKey;
    private String response;

    public PanelConfigRequest(HashMap<String, Object> params, String method, ConfigKey configKey) {
        this.method = method;
        this.configKey = configKey;
        setParams(params == null ? new Hashtable<String, Object>() : new Hashtable<>(params));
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
