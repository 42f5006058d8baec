package com.zaltatro.android.common.dynamicentry;

import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * The usual ResponseHandler of a request: keeps the answer's body as UTF-8 text, which the
 * subclass's getResponseData parses into the caller's object. A failed request leaves it null.
 */
public abstract class BaseHttpCallback<T> implements ResponseHandler<T> {
    /**
     * The body of the last answer, as text; null until one came. The subclasses read it under
     * these five names, which all hold the same text.
     */
    protected String indicatorView;
    protected String responseString;
    protected String responseJson;
    protected String responseBody;
    protected String responseText;

    @Override
    public void setContext(byte[] content) {
        indicatorView = content == null ? null : new String(content, StandardCharsets.UTF_8);
        responseString = indicatorView;
        responseJson = indicatorView;
        responseBody = indicatorView;
        responseText = indicatorView;
    }

    /**
     * Parses the kept answer into the caller's object. By default nothing is parsed: a subclass
     * that only hands the text on reads it from the fields above.
     */
    @Override
    public void getResponseData(T data) {
    }

    /** The body of the last answer, as text; null until one came. */
    protected String getResponseString() {
        return responseString;
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        DebugLog.logDebug("BaseHttpCallback", "http " + statusCode + ": " + message);
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        DebugLog.logDebug("BaseHttpCallback", "content " + statusCode + ": " + message);
    }
}
