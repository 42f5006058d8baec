/*
 * Mutable holder for one request's arguments; AckHttpClient rewrites url in place when it switches
 * routes.
 */
package com.zaltatro.svapm.core.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 请求封装
 */
public class AckRequest {

	public Context context;
	
	public String url;
	
	public Header[] headers;
	
	public RequestParams params;
	
	public String contentType;

    public HttpEntity entity;

}
