/*
 * Base for the response wrappers in the sender chain; RetryRequestSender and AckHttpClient stack
 * subclasses of it, so one caller handler can sit under several layers.
 */
package com.zaltatro.svapm.core.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Forwards onSuccess, onFailure and onFinish to delegate unchanged; subclasses override them to intercept
 * before forwarding.
 */
public class ForwardingResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Must be non-null, since each forwarding method dereferences it. Other
	 * AsyncHttpResponseHandler callbacks are not overridden and so never reach it.
	 */
	protected AsyncHttpResponseHandler delegate;
	
	public ForwardingResponseHandler(AsyncHttpResponseHandler delegate){
		this.delegate = delegate;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		
		delegate.onSuccess(statusCode, headers, responseBody);
		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
	
		delegate.onFailure(statusCode, headers, responseBody, error);
		
	}
	
	@Override
	public void onFinish(){
		delegate.onFinish();
	}

}
