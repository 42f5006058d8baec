package com.zaltatro.common.network.protocol;

import org.apache.http.Header;

/**
 * A response handler that ignores failed answers: the subclass reads the body in setContext and
 * parses it in getResponseData, and overrides the exception callbacks where it reacts to them.
 */
public abstract class AbstractResponseHandler implements ResponseHandler<Object> {

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
    }
}
