/*
 * Fetches a user's achievement list over HTTP GET and parses the JSON reply into an
 * AchievementList held by a GenericValueHolder. fetchAchievementList runs an
 * AchievementListPackage through NetworkManager with an AchievementListHandler; the package
 * supplies the query string and the URL config key. It then asks the handler to parse the reply
 * text kept in the handler's inherited indicatorView field. Failures are printed and swallowed, so
 * a holder with no value means no result.
 */
package com.zaltatro.android.userCenter.newest.request;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.GenericValueHolder;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.newest.entity.AchievementList;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementListRequest {

	/**
	 * getResponseData runs only after execute returns; if either throws, the exception is printed
	 * and the holder is returned without a value.
	 */
	public GenericValueHolder<AchievementList> fetchAchievementList(long userId) {
		GenericValueHolder<AchievementList> holder = new GenericValueHolder<AchievementList>();
		AchievementListPackage requestPackage = new AchievementListPackage(userId);
		ResponseHandler handler = new AchievementListHandler();
		try {
			NetworkManager.getInstance().execute(requestPackage, handler);
			handler.getResponseData(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private static class AchievementListHandler extends BaseHttpCallback {

		@Override
		public void getResponseData(Object data) {
			GenericValueHolder<AchievementList> holder = (GenericValueHolder<AchievementList>)data;
			parseResponse(holder);
		}

		public void parseResponse(GenericValueHolder<AchievementList> holder) {
			// Without reply text the holder stays empty.
			if (indicatorView == null) {
				return;
			}

			try {
				String json = indicatorView;
				AchievementList achievementList = new AchievementList();
				parseAchievementList(achievementList, json);
				holder.setValue(achievementList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * status is required, because getInt throws when it is absent, while errcode and error fall
	 * back to 0 and an empty string. items is assigned only when status is 1; for any other status
	 * it keeps whatever AchievementList starts with. With status 1 but no data object, items
	 * becomes an empty list and timestamp, own and total stay unset.
	 */
	public static void parseAchievementList(AchievementList result, String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		result.status = obj.getInt("status");
		result.errcode = obj.optInt("errcode");
		result.error = obj.optString("error");
		result.rawJson = json;

		if (result.status == 1) {
			List<AchievementList.AchievementItem> items = new ArrayList<AchievementList.AchievementItem>();
			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				AchievementList.AchievementItem item = null;

				result.timestamp = data.optInt("timestamp");
				result.own = data.optInt("own");
				result.total = data.optInt("total");
				JSONArray dataJArr = data.optJSONArray("list");
				if (dataJArr != null) {
					for (int i = 0; i < dataJArr.length(); i++) { // 遍历JSONArray
						try {
							// An element that is not a JSON object throws here and is skipped on
							// its own; the remaining elements are still parsed.
							JSONObject itemObj = dataJArr.getJSONObject(i);
							item = new AchievementList.AchievementItem();

							item.id = itemObj.optString("id");	// 勋章id
							item.title = itemObj.optString("title");	// 标题
							item.activeImg = itemObj.optString("active_img");	// 点亮图
							item.unactiveImg = itemObj.optString("unactive_img");	// 熄灭图
							item.hasOwned = itemObj.optBoolean("has_owned");	// 是否获得

							items.add(item);
						} catch (JSONException e) {}
					}
				}
			}

			result.items = items;
		}
	}
	
	private class AchievementListPackage extends AbstractNetRequest {
		long userId = 0;

		public AchievementListPackage(long userId) {
			this.userId = userId;
		}

		@Override
		public String getGetRequestParams() {
			String result = "";
			long appid = DisplayUtils.getAppId();
			
			StringBuilder builder = new StringBuilder();
			builder.append("plat=").append(DisplayUtils.getPlat(KGApplication.getContext()))
				.append("&").append("version=").append(DisplayUtils.getVersion(KGApplication.getContext()))
				.append("&").append("uid=").append(userId)
				.append("&").append("token=").append(UserPrefs.getLoginAccountName())
				.append("&").append("appid=").append(appid);
			
			// Marks the request as a visitor view when the requested uid is not the logged-in
			// user: uid=123 while the valid user id is 456 appends &visitor=1.
			if(userId != UserPrefs.getValidUserId()) {
				builder.append("&").append("visitor=1");
			}
			
			result = builder.toString();
			return result;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConstants.ACHIEVEMENT_LIST_URL;
		}

		@Override
		public String getRequestModuleName() {
			return "AchievementListRequestPackage";
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
	}
}
