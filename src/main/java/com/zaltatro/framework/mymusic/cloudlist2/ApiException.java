/*
 * Carries a failed call's status, error code and message as a checked Throwable;
 * CollectListHelper.emitResult hands it to a subscriber's onError.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

public class ApiException extends Throwable {
	
	public int status;
	public int errorCode;
	public String errorMsg = "";
	
	public ApiException(int status, int errorCode, String errorMsg){
		this.status = status;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ApiThrowable{" +
				"status=" + status +
				", errorCode=" + errorCode +
				", errorMsg='" + errorMsg + '\'' +
				'}';
	}
}
