package com.zaltatro.common.network;

/**
 * The stages of one request, told to a response handler that also wants them: the request is
 * sent, the answer's status code arrives, its body is read from start to end, and the request stops.
 */
public interface RequestStateListener {
    void onRequest();

    void onResponse(int statusCode);

    void onReadStart();

    void onReadEnd();

    void onStop();
}
