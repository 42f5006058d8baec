/*
 * Outermost sender in the chain used by AckRequests. Each call wraps the caller's handler in a
 * ResponseTracker and hands the request to this instance's own AckHttpClient, which adds routing
 * and retries before AckRouter sends it.
 */
package com.zaltatro.svapm.core.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/** 包装回调，收到响应后才转发结束回调 */
public class RetryRequestSender implements AckRequestSender {

    private AckRequestSender client;

    private AckRequest request;
    private AsyncHttpResponseHandler callback;

    private boolean async;

    public RetryRequestSender() {
        // One AckHttpClient per instance, because that client keeps the route index and request
        // state.
        client = new AckHttpClient();
    }

    private void prepare(AckRequest req, AsyncHttpResponseHandler rh) {
        this.request = req;
        this.callback = rh;
    }

    @Override
    public void sendGet(AckRequest req, AsyncHttpResponseHandler rh) {
        prepare(req, rh);
        client.sendGet(req, new ResponseTracker(rh));
    }

    @Override
    public void sendPost(AckRequest req, AsyncHttpResponseHandler rh) {
        async = true;
        prepare(req, rh);
        client.sendPost(req, new ResponseTracker(rh));
    }

    private class ResponseTracker extends ForwardingResponseHandler {

        /**
         * Set by the first onSuccess or onFailure; it starts false, so an onFinish that arrives
         * before either is dropped.
         */
        private boolean responded;

        public ResponseTracker(AsyncHttpResponseHandler delegate) {
            super(delegate);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            responded = true;
            super.onSuccess(statusCode, headers, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error) {
            responded = true;
            super.onFailure(statusCode, headers, responseBody, error);
        }

        /**
         * onFinish reaches the delegate only after this tracker has seen onSuccess or onFailure; otherwise
         * it is dropped.
         */
        @Override
        public void onFinish() {
            if (!responded){
                return;
            }
            super.onFinish();
        }
    }
}
