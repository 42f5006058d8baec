/*
 * Signs a request parameter table in place and returns the same table. It adds the app id and the
 * given time under "_t", then turns the non-empty entries into pairs. SecureSignShareUtils signs
 * those pairs with the optional key prefix, and the result is stored under "sign". Last, every
 * String value is URL-encoded as UTF-8, so the signature covers the raw values while the caller
 * receives encoded ones.
 */
package com.zaltatro.common.msgcenter.badge;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.utils.SecureSignShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class RequestSigner {

	/**
	 * Same as the full form with no key prefix; the third argument is passed on as mid.
	 */
	public static Hashtable<String, Object> signParams(Hashtable<String, Object> params, String url, String method, long i, boolean usePk) {
		return signParams(params, url, method, i, null, usePk);
	}

	public static Hashtable<String, Object> signParams(Hashtable<String, Object> params, String url, String mid,
			long signkeySyncTime, String keyPrefix, boolean usePk) {
		if (params != null) {
			String appid = "YOUR_APP_ID";
			params.put("appid", appid);
			params.put("_t", signkeySyncTime);

			// "sign" is not in the table yet, so it stays out of its own signature, while "appid"
			// and "_t" are included.
			String signKey = SecureSignShareUtils.getSign(toPairList(params, mid), keyPrefix);
			params.put("sign", signKey);

			Set<Entry<String, Object>> entrySet = params.entrySet();
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				Object value = entry.getValue();
				// Only String values are encoded; "_t" stays a Long. If encoding throws, the
				// original string is written back.
				if (value instanceof String) {
					String stringValue = (String) value;
					try {
						stringValue = URLEncoder.encode(stringValue, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					entry.setValue(stringValue);
				}
			}
		}
		return params;
	}

	private static List<Pair<String, String>> toPairList(Hashtable<String, Object> params, String mid) {
		List<Pair<String, String>> paramsList = new ArrayList<Pair<String, String>>();

		Set<Entry<String, Object>> entrySet = params.entrySet();
		Iterator<Entry<String, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Entry<String, Object> entry = iterator.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			String keyString = key.toString();
			String valueString = value.toString();
			// Hashtable keys and values cannot be null; entries with empty text are left out of
			// the signing input but still sent.
			if (!TextUtils.isEmpty(keyString) && !TextUtils.isEmpty(valueString)) {
				paramsList.add(new Pair<String, String>(keyString, valueString));
			}
		}
		return paramsList;
	}
}
