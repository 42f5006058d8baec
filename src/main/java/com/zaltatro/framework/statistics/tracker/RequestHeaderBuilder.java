package com.zaltatro.framework.statistics.tracker;

import android.content.Context;
import android.os.SystemClock;

import com.zaltatro.common.network.RequestStateListener;

/**
 * The statistics of one request: built before the request, handed to NetworkManager (setStatInfo
 * or setRequestStatistics), which tells it the request's stages; it keeps when the request was
 * sent and stopped and the answer's status code. finish (update, withParams) closes it with the
 * parameters to report, null when there are none.
 */
public class RequestHeaderBuilder implements RequestStateListener {
    private final Context context;
    private final long createTime = SystemClock.elapsedRealtime();
    private long sendTime;
    private long stopTime;
    private int statusCode;
    private Object params;

    public RequestHeaderBuilder(Context context) {
        this.context = context;
    }

    /** The statistics, ready to go with a request. */
    public RequestHeaderBuilder build() {
        return this;
    }

    /** Closes the record with the parameters to report (null: none); the request's end if it never stopped. */
    public RequestHeaderBuilder finish(Object params) {
        this.params = params;
        if (stopTime == 0) {
            stopTime = SystemClock.elapsedRealtime();
        }
        return this;
    }

    public RequestHeaderBuilder update(Object params) {
        return finish(params);
    }

    public RequestHeaderBuilder withParams(Object params) {
        return finish(params);
    }

    public Context getContext() {
        return context;
    }

    /** Milliseconds from the request's sending (or this record's making) to its stop; 0 while open. */
    public long getDuration() {
        long start = sendTime != 0 ? sendTime : createTime;
        return stopTime == 0 ? 0 : stopTime - start;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getParams() {
        return params;
    }

    @Override
    public void onRequest() {
        sendTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void onReadStart() {
    }

    @Override
    public void onReadEnd() {
    }

    @Override
    public void onStop() {
        stopTime = SystemClock.elapsedRealtime();
    }
}
