package com.zaltatro.common.apm.monitor;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;

/**
 * A response handler that also takes the measurement of its request (an {@link ApmRecord}: the
 * error type and code, the HTTP code) so that the protocol reports it with its result. It keeps the
 * body that it is handed; a failure leaves the body empty.
 *
 * Handlers take the record under one of three names (setApmRecord, onApmRecord, setRecord); each is
 * handed it.
 */
public abstract class ApmResponseHandler<T> implements ResponseHandler<T> {

    protected byte[] content;
    /** The body as UTF-8 text, or null without one. */
    protected String downloadLayout;
    protected ApmRecord apmRecord;

    @Override
    public void setContext(byte[] content) {
        this.content = content;
        this.downloadLayout = content == null ? null : new String(content, java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        content = null;
        downloadLayout = null;
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        this.content = null;
        this.downloadLayout = null;
    }

    /** The measurement of the request that this handler answers. */
    public void setApmRecord(ApmRecord record) {
        apmRecord = record;
        onApmRecord(record);
        setRecord(record);
    }

    public void onApmRecord(ApmRecord record) {
    }

    public void setRecord(ApmRecord record) {
    }

    public ApmRecord getApmRecord() {
        return apmRecord;
    }
}
