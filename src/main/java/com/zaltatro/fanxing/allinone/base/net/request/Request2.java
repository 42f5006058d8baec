/*
 * Base for outgoing requests that carry a typed body, a priority fixed at 2 and a creation time;
 * subclasses serialize the body in encode.
 */
package com.zaltatro.fanxing.allinone.base.net.request;

import android.os.SystemClock;

import java.nio.ByteBuffer;

public abstract class Request2<T> {

	private T body;

    @Priority
    private int priority = 2;

	private long timestamp;

	public Request2() {
		timestamp = SystemClock.elapsedRealtime();
	}

	/**
	 * Leaves timestamp at 0, since only the no-argument constructor records elapsedRealtime.
	 */
	public Request2(T body) {
		this.body = body;
	}

	public T getBody() {
		return body;
	}

	@Priority
	public int getPriority() {
		return priority;
	}

	public abstract ByteBuffer encode();
}
