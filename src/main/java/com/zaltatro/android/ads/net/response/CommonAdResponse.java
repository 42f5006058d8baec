/*
 * Generic Gson-mapped envelope for ad responses that pairs a status and an error code with a typed
 * data payload.
 */
package com.zaltatro.android.ads.net.response;

import com.google.gson.annotations.SerializedName;

public class CommonAdResponse<T> {
	@SerializedName("status")
	private int status = 0;
	@SerializedName("error_code")
	private int errorCode;
	
	@SerializedName("data")
	protected T data;
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setData(T data) {
		this.data = data;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Only status 1 counts as success; the default 0 and any other value do not.
	 */
	public boolean isSuccess() {
		return this.status == 1;
	}
	
	public T getData() {
		return this.data;
	}
	
	@Override
	public String toString() {
		return "CommonAdResponse{" +
			"status=" + status +
			", errcode=" + errorCode +
			", data=" + data +
			'}';
	}
	
}
