package com.zaltatro.svapm.core.http;

import com.zaltatro.svapm.b.d_2;

/**
 * Calls chain RetryRequestSender, then AckHttpClient, then AckRouter, each wrapping the handler.
 */
public interface AckRequestSender {

	void sendGet(AckRequest req, d_2 handler);
	
    void sendPost(AckRequest req, d_2 handler);
    
}
