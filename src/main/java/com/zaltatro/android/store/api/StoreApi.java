/*
 * Builds the signed query string for the store request and parses its JSON reply. buildQueryString
 * serializes the map from buildParams, which reads the app id and key from ConfigManager, adds
 * client version, time in seconds, a digest key and the keyword, then has ApiParams sign them.
 * parseResponse reads the outer status and a data.value field whose text is itself JSON, and turns
 * its products array into StoreGoods.
 */
package com.zaltatro.android.store.api;

import android.text.TextUtils;

import com.zaltatro.android.store.StoreGoods;
import com.zaltatro.android.store.StoreResponse;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreApi {

	/**
	 * Fixed keyword sent unchanged with every request.
	 */
	private static String keyword = "303dfb6e-87a0-11ea-a40f-4cd98f3d00ed";

	/**
	 * Returns "" for a null or empty map; otherwise the pairs come in the HashMap's iteration
	 * order.
	 */
	public static String buildQueryString() {
		HashMap<String, String> params = buildParams();
		if (params != null) {
			if (!params.isEmpty()) {
				Iterator<String> iterator = params.keySet().iterator();
				String val;
				String key;
				StringBuilder stringBuilder = new StringBuilder();
				// The first pair is written before the loop so '&' lands only between pairs, e.g.
				// a=1 and b=2 give "a=1&b=2".
				key = iterator.next();
				val = String.valueOf(params.get(key));
				stringBuilder.append(key);
				stringBuilder.append('=');
				stringBuilder.append(val);

				while (iterator.hasNext()) {
					stringBuilder.append('&');
					key = iterator.next();
					val = String.valueOf(params.get(key));
					stringBuilder.append(key);
					stringBuilder.append('=');
					stringBuilder.append(val);
				}
				return stringBuilder.toString();
			}
		}
		return "";
	}

	private static HashMap<String, String> buildParams() {
		ApiParams request = ApiParams.create();

		// The int id becomes text so that the same string feeds the digest and, parsed back, the
		// integer parameter.
		String appid =  String.valueOf(ConfigManager.getInstance().getInt(ConfigKeys.STORE_APP_ID));
		String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		// Milliseconds divided by 1000 and truncated, e.g. 12345678 gives 12345.
		String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
		String appkey = ConfigManager.getInstance().getString(ConfigKeys.STORE_APP_KEY);

		request.putParamObject("appid", Integer.valueOf(appid));
		request.putParamObject("clientver", Integer.valueOf(clientver));
		request.putParam("clienttime", clienttime);

		// key = md5(appid + appkey + clientver + clienttime)
		Md5Utils md5 = new Md5Utils();
		String  key = md5.md5(appid + appkey + clientver + clienttime).toLowerCase();
		request.putParam("key", key);

		request.putParam("keyword", keyword);

		// The map left after signCurrent is what buildQueryString serializes.
		return (HashMap<String, String>) request.signCurrent().getParams();
	}

	/**
	 * Never returns null; empty input yields a default object with status 0 and no goods.
	 */
	public static StoreResponse parseResponse(String json) {

		StoreResponse result = new StoreResponse();
		if (TextUtils.isEmpty(json)) {
			return result;
		}
		try {
			JSONObject object = new JSONObject(json);
			result.setStatus(object.optInt("status"));
			result.setErrorCode(object.optInt("error_code"));
			// An early return here keeps the status and error code already read.
			JSONObject dataObject = object.optJSONObject("data");
			if (dataObject == null) {
				return result;
			}
			String data = dataObject.optString("value");
			if (TextUtils.isEmpty(data)) {
				return result;
			}

			// data.value carries a JSON string, so it is parsed a second time.
			object = new JSONObject(data);
			result.setAdsSlogan(object.optString("ads_slogan"));
			data = object.optString("products");
			// A missing products key gives "" from optString, and parsing "" throws JSONException,
			// caught below with the slogan already set and goods still null.
			JSONArray resultList = new JSONArray(data);

			// Status 0 counts as failure, so goods stay null even if products are listed.
			if (result.getStatus() == 0 || resultList.length() == 0) {
				return result;
			}

			List<StoreGoods> list = new ArrayList<>();

			for (int i = 0; i < resultList.length(); i++) {
				// Entries that are not objects come back null from optJSONObject and are skipped.
				StoreGoods info = parseGoods(resultList.optJSONObject(i));
				if (info != null) {
					list.add(info);
				}
			}
			result.setGoods(list);
		} catch (JSONException e) {
			DebugLog.error(e);
		}
		return result;
	}

	/**
	 * Only a null input gives null; any missing key becomes "".
	 */
	private static StoreGoods parseGoods(JSONObject obj) {
		if (obj == null) {
			return null;
		}

		StoreGoods info = new StoreGoods();
		try {
			info.setGoodsId(obj.optString("id", ""));
			info.setGoodsName(obj.optString("name", ""));
			info.setGoodsLink(obj.optString("link", ""));
			info.setGoodsPic(obj.optString("img", ""));
			info.setGoodsPrice(obj.optString("price", ""));

		} catch (Exception e) {
			DebugLog.error(e);
		}
		return info;

	}


}
