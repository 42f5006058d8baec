/*
 * Receives each domain's info string, delivered on the main thread.
 */
package com.zaltatro.fanxing.allinone.base.f.c.c.b.tracker;

public interface TrackerCallback {
	void onDispatchInfo(String domain, String info);
}
