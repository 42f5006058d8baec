package com.zaltatro.svapm.core.http;

import com.zaltatro.svapm.b.d_2;

import org.apache.http.Header;

/** 包装回调，收到响应后才转发结束回调 */
public class RetryRequestSender implements AckRequestSender {

    private AckRequestSender client;

    private AckRequest request;
    private d_2 callback;

    private boolean async;

    /**
     * Each sender wraps a new AckHttpClient, whose route state covers a single request.
     */
    public RetryRequestSender() {
        client = new AckHttpClient();
    }

    private void prepare(AckRequest req, d_2 rh) {
        this.request = req;
        this.callback = rh;
    }

    @Override
    public void sendGet(AckRequest req, d_2 rh) {
        prepare(req, rh);
        client.sendGet(req, new ResponseTracker(rh));
    }

    @Override
    public void sendPost(AckRequest req, d_2 rh) {
        async = true;
        prepare(req, rh);
        client.sendPost(req, new ResponseTracker(rh));
    }

    private class ResponseTracker extends ForwardingResponseHandler {

        private boolean responded;

        public ResponseTracker(d_2 delegate) {
            super(delegate);
        }

        @Override
        public void do__14(int statusCode, Header[] headers, byte[] responseBody) {
            responded = true;
            super.do__14(statusCode, headers, responseBody);
        }

        @Override
        public void do__15(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error) {
            responded = true;
            super.do__15(statusCode, headers, responseBody, error);
        }

        /**
         * do__13 reaches the delegate only after this tracker has seen do__14 or do__15; otherwise
         * it is dropped.
         */
        @Override
        public void do__13() {
            if (!responded){
                return;
            }
            super.do__13();
        }
    }
}
