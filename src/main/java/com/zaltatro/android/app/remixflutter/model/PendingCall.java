/*
 * Pairs the name of a Flutter method call with the Result that must answer it, plus an integer
 * code.
 */
package com.zaltatro.android.app.remixflutter.model;

import io.flutter.plugin.common.MethodChannel;

public class PendingCall {
	public static int noCode = -1;
	public static int defaultCode = 10001;

	public String method; // Flutter 调用的方法名
	public MethodChannel.Result result; // Flutter 调用的返回
	/**
	 * The noCode default is always overwritten, because the only constructor assigns code.
	 */
	public int code = noCode; // 重复标记

	public PendingCall(String method, int code, MethodChannel.Result result) {
		this.method = method;
		this.result = result;
		this.code = code;
	}
}
