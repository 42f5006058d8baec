/*
 * Wraps a received payload with a timestamp that defaults to SystemClock.elapsedRealtime, the
 * milliseconds since boot.
 */
package com.zaltatro.fanxing.allinone.base.net.response;

import android.os.SystemClock;

public class Envelope<T> {

	T payload;

	long timestamp;

	public Envelope(T payload) {
		this(payload, SystemClock.elapsedRealtime());
	}

	public Envelope(T payload, long timestamp) {
		this.payload = payload;
		this.timestamp = timestamp;
	}

	public T getPayload() {
		return payload;
	}
}
