/*
 * Collects request parameters into a Hashtable through chained put calls, then adds a signature
 * computed over the sorted parameters. The usual order is create, addCommonParams, put for request
 * fields, sign, then getParams; keys put after sign are not covered.
 */
package com.zaltatro.common.filemanager.protocol.stat;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

public class SignedParamsBuilder {

	// parameters dict
	private Hashtable<String, Object> params;

	private SignedParamsBuilder() {
		params = new Hashtable<String, Object>();
	}

	public static SignedParamsBuilder create() {
		return new SignedParamsBuilder();
	}

	public Hashtable<String, Object> getParams() {
		return params;
	}

	public SignedParamsBuilder put(String key, Object value) {
		// Hashtable throws NullPointerException on a null key or value, and a repeated key
		// replaces the earlier value.
		params.put(key, value);
		return this;
	}

	/**
	 * 往params加入signature字段，为加入前该包参数的签名
	 */
	public SignedParamsBuilder sign() {
		// Joined before signature is added, so the signature is never part of its own input.
		String str = ApiParams.joinSorted(params);
		params.put("signature", ApiParams.signWithAppSecret(str));
		return this;
	}

	// adds clienttime, mid, dfid, uuid, appid and clientver
	public SignedParamsBuilder addCommonParams() {
		String dfid = PreferenceManager2.getInstance()
				.getDfid();
		put("clienttime", String.valueOf(DisplayUtils.getCurrentTime()))
				.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()))
				.put("dfid", TextUtils.isEmpty(dfid) ? "-" : dfid)
				.put("uuid", PreferenceManager2.getInstance().getUuid())
				.put("appid", String.valueOf(DisplayUtils.getAppId()))
				.put("clientver",
						String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
		return this;
	}

}
