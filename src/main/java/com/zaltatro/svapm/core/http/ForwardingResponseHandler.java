package com.zaltatro.svapm.core.http;

import com.zaltatro.svapm.b.d_2;

import org.apache.http.Header;

/**
 * Forwards do__14, do__15 and do__13 to delegate unchanged; subclasses override them to intercept
 * before forwarding.
 */
public class ForwardingResponseHandler extends d_2 {

	protected d_2 delegate;
	
	/**
	 * delegate must be non-null, or the first forwarded callback throws NullPointerException.
	 */
	public ForwardingResponseHandler(d_2 delegate){
		this.delegate = delegate;
	}
	
	@Override
	public void do__14(int statusCode, Header[] headers, byte[] responseBody) {
		
		delegate.do__14(statusCode, headers, responseBody);
		
	}

	@Override
	public void do__15(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
	
		delegate.do__15(statusCode, headers, responseBody, error);
		
	}
	
	@Override
	public void do__13(){
		delegate.do__13();
	}

}
