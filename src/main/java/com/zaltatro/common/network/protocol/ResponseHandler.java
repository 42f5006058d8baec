package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.NetworkResponseTypes;

import org.apache.http.Header;

/**
 * Receives the answer of a request sent by NetworkManager: the body through setContext, or the
 * failure through onHeaderException (an answer outside 2xx) or onContentException (a body that
 * couldn't be read). The caller then asks for the parsed result with getResponseData.
 */
public interface ResponseHandler<T> {
    /** errorType of onHeaderException: the server answered outside 2xx */
    int ERROR_HTTP_STATUS = 1;
    /** errorType of onContentException: the body couldn't be read */
    int ERROR_CONTENT = 2;

    void setContext(byte[] content);

    void getResponseData(T data);

    void onHeaderException(int errorType, String message, int statusCode, Header[] headers);

    void onContentException(int errorType, String message, int statusCode, byte[] content);

    /** a NetworkResponseTypes.ResponseType (or, in older handlers, a NetworkResponseTypes.Type) */
    default Enum<?> getResponseType() {
        return NetworkResponseTypes.ResponseType.BYTES;
    }
}
