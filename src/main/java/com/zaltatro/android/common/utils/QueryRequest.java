/*
 * Declares one share call taking a script, type, URL, package id and activity.
 */
package com.zaltatro.android.common.utils;

import android.app.Activity;

public interface QueryRequest {
	public void shareTo(String script, int type, String url, String packageId, Activity instance);
}
