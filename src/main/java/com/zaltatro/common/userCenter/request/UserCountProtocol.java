/*
 * Fetches a user's album, audio and audiobook totals with a GET request. fetchUserCounts sends a
 * CountRequest through NetworkManager, then CountResponseHandler copies the JSON data into a new
 * AssetModel, which is returned even when sending or parsing fails.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.AssetModel;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserCountProtocol {

	public static AssetModel fetchUserCounts(long userId) {
		AssetModel info = new AssetModel();
		CountRequest countRequest = new CountRequest(userId);
		ResponseHandler handler = new CountResponseHandler();
		try {
			// Parsing follows the send in the same try, so a send failure skips it and returns the
			// model unfilled.
			NetworkManager.getInstance().send(countRequest, handler);
			handler.getResponseData(info);
		} catch (Exception e) {
			DebugLog.printException(e);
		}

		return info;
	}

	static class CountResponseHandler extends BaseHttpCallback {
		@Override
		public void getResponseData(Object setObj) {
			parseCounts((AssetModel) setObj);
		}

		public void parseCounts(AssetModel myCounts) {
			if (responseText == null) {
				return;
			}
			try {
				JSONObject responseObject = new JSONObject(responseText);
				int status = responseObject.getInt("status");
				// Only status 1 is read. setStatus(1) runs after every field above it, so it marks
				// a response parsed to the end; any other status or a parse error leaves status at
				// the model's default.
				if (status == 1) {
					JSONObject dataObject = responseObject.getJSONObject("data");
					myCounts.setAlbumTotal(dataObject.optInt("album_total"));
					myCounts.setAudioTotal(dataObject.optInt("audio_total"));
					// audiobook_total is set only when the key exists, so the model's own default
					// survives otherwise.
					if (dataObject.has("audiobook_total")) {
						myCounts.setAudiobookTotal(dataObject.optInt("audiobook_total"));
					}
					myCounts.setPicUrl(dataObject.optString("pic_url"));
					myCounts.setStatus(1);
				}
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					DebugLog.printException(e);
				}
			}
		}

	}

	static class CountRequest extends BaseUserInfoRequest {
		private long userId = -1;

		public CountRequest(long userId2) {
			userId = userId2;
		}

		@Override
		public String getGetRequestParams() {
			// Parameters sit in a TreeMap and are re-sorted through a TreeSet, so they come out in
			// alphabetical key order. With appid A, token t and userid 42, the string is
			// appid=A&count_audiobook=1&token=t&userid=42.
			final Map<String, Object> params = Collections.synchronizedMap(new TreeMap<String, Object>());
			UserInfo2 kgUserInfo = UserPrefs.getLoginUserInfo();
			// userid is the id passed in, while the token is the logged-in user's.
			params.put("userid", userId);
			params.put("token", kgUserInfo.token);
			params.put("appid", ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID));
			params.put("count_audiobook", 1);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// 参数按名称排序
			Set keys = new TreeSet(params.keySet());
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				nameValuePairs.add(new BasicNameValuePair(key, params.get(key).toString()));
			}
			String format = URLEncodedUtils.format(nameValuePairs, "UTF-8");
			return format;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.USER_COUNT_URL;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// A GET request carries no body.
			return null;
		}

	}

}
