package com.zaltatro.android.common.callback;

import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;

import java.nio.charset.Charset;

/**
 * Base of the music circle's feed handlers: keeps the answer's body as text in responseText for
 * the subclass to parse in getResponseData, and hands a failed answer to setApmData as an APM
 * record (error code and HTTP status).
 */
public abstract class DynamicBaseCallback implements ResponseHandler<Object> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The answer's body; null until one arrived. */
    public String responseText;

    @Override
    public void setContext(byte[] content) {
        responseText = content == null ? null : new String(content, UTF_8);
    }

    /** Subclasses parse responseText into data; the base has nothing to add. */
    @Override
    public void getResponseData(Object data) {
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        reportFailure(errorType, message, statusCode);
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        reportFailure(errorType, message, statusCode);
    }

    /** Receives the APM record of a failed request. */
    public abstract void setApmData(ApmRecord record);

    private void reportFailure(int errorType, String message, int statusCode) {
        ApmRecord record = ApmErrorParser.create(errorType, message);
        record.setHttpCode(statusCode);
        setApmData(record);
    }
}
