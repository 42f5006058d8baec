/*
 * Send contract shared by RetryRequestSender, AckHttpClient and AckRouter, so each layer can wrap
 * the next.
 */
package com.zaltatro.svapm.core.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

public interface AckRequestSender {

	void sendGet(AckRequest req, AsyncHttpResponseHandler handler);
	
    void sendPost(AckRequest req, AsyncHttpResponseHandler handler);
    
}
