package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.retry.RetryRecord;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A response handler that keeps, for the request's report, the body of a failed answer (the raw
 * response) and the retries the request went through.
 */
public abstract class BaseResponseHandler extends AbstractResponseHandler {

    private String rawResponse;
    private final List<RetryRecord> retryRecords = new ArrayList<RetryRecord>();

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        rawResponse = content == null ? message : new String(content, StandardCharsets.UTF_8);
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        rawResponse = message;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void addRetryRecord(RetryRecord record) {
        if (record != null) {
            retryRecords.add(record);
        }
    }

    public List<RetryRecord> getRetryRecords() {
        return new ArrayList<RetryRecord>(retryRecords);
    }
}
