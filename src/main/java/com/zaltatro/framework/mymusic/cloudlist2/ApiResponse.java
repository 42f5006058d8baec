/*
 * Gson envelope for a reply, with status and error_code beside a data payload of type T;
 * CollectListHelper accepts only status 1 with data present.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
	
	@SerializedName("error_code")
	private int errorCode;
	@SerializedName("status")
	private int status;
	@SerializedName("data")
	private T data;
	
	public T getData() {
		return data;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public int getStatus() {
		return status;
	}
	
}
