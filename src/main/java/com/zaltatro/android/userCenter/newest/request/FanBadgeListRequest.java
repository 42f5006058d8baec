/*
 * Fetches a user's fan badge list over HTTP GET and parses the reply into a FanBadgeList of
 * AchievementEntity items, wrapped in a GenericValueHolder. fetchFanBadgeList runs a
 * FanBadgeListPackage through NetworkManager with a FanBadgeListHandler. It then has the handler
 * parse the reply text held in the handler's inherited indicatorView field. Errors are printed and
 * swallowed, so a holder with no value signals failure.
 */
package com.zaltatro.android.userCenter.newest.request;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.GenericValueHolder;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.newest.entity.AchievementEntity;
import com.zaltatro.android.userCenter.newest.entity.FanBadgeList;
import com.zaltatro.common.config.ConfigKey;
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

public class FanBadgeListRequest {

	/**
	 * execute must return before getResponseData is called; an exception from either leaves the
	 * returned holder without a value.
	 */
	public GenericValueHolder<FanBadgeList> fetchFanBadgeList(long userId) {
		GenericValueHolder<FanBadgeList> holder = new GenericValueHolder<FanBadgeList>();
		FanBadgeListPackage requestPackage = new FanBadgeListPackage(userId);
		ResponseHandler handler = new FanBadgeListHandler();
		try {
			NetworkManager.getInstance().execute(requestPackage, handler);
			handler.getResponseData(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private static class FanBadgeListHandler extends BaseHttpCallback {

		@Override
		public void getResponseData(Object data) {
			GenericValueHolder<FanBadgeList> holder = (GenericValueHolder<FanBadgeList>)data;
			parseResponse(holder);
		}

		public void parseResponse(GenericValueHolder<FanBadgeList> holder) {
			// Without reply text the holder stays empty.
			if (indicatorView == null) {
				return;
			}

			try {
				String json = indicatorView;
				FanBadgeList fanBadgeList = new FanBadgeList();
				parseFanBadgeList(fanBadgeList, json);
				holder.setValue(fanBadgeList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the achievement reply, error details come from err_code and err_msg. status must be
	 * present, while the other fields default to 0 or an empty string. achievements is replaced
	 * only when status is 1, and it becomes an empty list when data or user_have_list is missing.
	 */
	public static void parseFanBadgeList(FanBadgeList result, String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		int statusCode = obj.getInt("status");
		int errorCode = obj.optInt("err_code");
		String errorMsg = obj.optString("err_msg");

		result.status = statusCode;
		result.errcode = errorCode;
		result.error = errorMsg;
		result.rawJson = json;

		if (result.status == 1) {
			List<AchievementEntity> achievements = new ArrayList<AchievementEntity>();
			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				AchievementEntity achievement = null;

				JSONArray dataJArr = data.optJSONArray("user_have_list");
				if (dataJArr != null) {
					for (int i = 0; i < dataJArr.length(); i++) { // 遍历JSONArray
						try {
							// A non-object array element throws and is skipped; later elements are
							// still read.
							JSONObject itemObj = dataJArr.getJSONObject(i);
							achievement = new AchievementEntity();

							achievement.status = itemObj.optInt("status");
							achievement.smallPic = itemObj.optString("small_pic");
							achievement.bigPic = itemObj.optString("big_pic");
							achievement.singerId = itemObj.optInt("singer_id");

							achievements.add(achievement);
						} catch (JSONException e) {}
					}
				}
			}

			result.achievements = achievements;
		}
	}
	
	private class FanBadgeListPackage extends AbstractNetRequest {
		long userId = 0;

		public FanBadgeListPackage(long userId) {
			this.userId = userId;
		}

		/**
		 * Only kugouid, the requested user id, and appid are sent: userId 42 with app id 7 gives
		 * kugouid=42&appid=7.
		 */
		@Override
		public String getGetRequestParams() {
			String result = "";
			long appid = DisplayUtils.getAppId();
			
			StringBuilder builder = new StringBuilder();
			builder.append("kugouid=").append(userId)
			       .append("&").append("appid=").append(appid);

			result = builder.toString();
			return result;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConstants.FAN_BADGE_LIST_URL;
		}

		@Override
		public String getRequestModuleName() {
			return "FanBadgeListRequestPackage";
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
