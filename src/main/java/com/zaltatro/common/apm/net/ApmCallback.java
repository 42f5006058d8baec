package com.zaltatro.common.apm.net;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;

import org.apache.http.Header;

/**
 * A response handler that keeps the answer's body as text (responseString, null after a failure)
 * and hears the measurement of its request through onRecord.
 */
public abstract class ApmCallback extends ApmResponseHandler<Object> {
    protected String responseString;

    @Override
    public void setContext(byte[] content) {
        super.setContext(content);
        responseString = downloadLayout;
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        super.onHeaderException(errorType, message, statusCode, headers);
        responseString = null;
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        super.onContentException(errorType, message, statusCode, content);
        responseString = null;
    }

    @Override
    public void onApmRecord(ApmRecord record) {
        onRecord(record);
    }

    public void onRecord(ApmRecord record) {
    }
}
