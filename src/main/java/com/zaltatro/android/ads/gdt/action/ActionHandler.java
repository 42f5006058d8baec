/*
 * Actions run against a fragment and return a JSON reply object.
 */
package com.zaltatro.android.ads.gdt.action;

import com.zaltatro.android.common.delegate.DelegateFragment;

import org.json.JSONObject;

public abstract class ActionHandler {
	public abstract JSONObject execute(DelegateFragment fragment);
}
