/*
 * Fetches a singer's album promotion with a GET request whose parameters are the app id and the
 * singer id, and parses the reply into a PromotionInfo. requestPromotion runs the request through
 * NetworkManager and then, whether or not the request threw, asks a PromotionParser to fill the
 * info. The parser reads the response text from the indicatorView field inherited from
 * BaseHttpCallback. It marks success only when the status is "1" and the topic URL, price and
 * album id pass its checks.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionLoader {

	/**
	 * A failing request is only logged. Parsing still runs, and with no body the info keeps
	 * success false, its default.
	 */
	public static PromotionInfo requestPromotion(Long uid) {
		PromotionInfo info = new PromotionInfo();
		PromotionRequest httpreq = new PromotionRequest();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("appid", ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
		params.put("singer_id", uid);

		httpreq.setParams(params);

		ResponseHandler httpcallback = new PromotionParser();
		NetworkManager networkManager = NetworkManager.getInstance();

		try {
			networkManager.request(httpreq, httpcallback);
		} catch (Exception e) {
			DebugLog.e(e);
		}

		httpcallback.getResponseData(info);

		return info;
	}

	/**
	 * Several fields have setters but no getters.
	 */
	public static class PromotionInfo {
		private boolean success;
		private int errorCode;
		private String errorMessage;
		private String title;
		private String albumName;
		private String price;
		private String topicUrl;
		private int albumId;
		private int buyCount;
		private String cover;
		private List<Integer> coverSizes;

		public String getAlbumName() {
			return albumName;
		}

		public void setAlbumName(String albumName) {
			this.albumName = albumName;
		}

		public String getTopicUrl() {
			return topicUrl;
		}

		public void setTopicUrl(String topicUrl) {
			this.topicUrl = topicUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public int getAlbumId() {
			return albumId;
		}

		public void setAlbumId(int aid) {
			this.albumId = aid;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}
		public String getCover() {
			return cover;
		}
		public void setCoverSizes(List<Integer> coverSizes) {
			this.coverSizes = coverSizes;
		}
		public void setBuyCount(int buyCount) {
			this.buyCount = buyCount;
		}

	}

	/**
	 * A GET request with no body. Its URL comes from a config key, and its query parameters are
	 * supplied through setParams.
	 */
	private static class PromotionRequest extends AbstractNetRequest {

		@Override
		public ConfigKey getUrlConfigKey() {
			return AppConstants.SINGER_PROMOTION_URL;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "discovery_singer_detail";
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

	}

	private static class PromotionParser extends BaseHttpCallback {
		
		public PromotionParser() {
		}
		
		@Override
		public void getResponseData(Object callback) {

			PromotionInfo info = (PromotionInfo) callback;
			parse(info);

		}
		/**
		 * Returns null for a null or empty array. If an element is not an int, it returns the
		 * elements read so far: for example, [100,"x",200] gives [100].
		 */
		private List<Integer> parseCoverSizes(JSONArray array) {
			if (array == null || array.length() <= 0) {
				return null;
			}
			
			List<Integer> result = new ArrayList<Integer>();
			try {
				for (int i = 0; i < array.length(); i++) {
					result.add(array.getInt(i));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Leaves the info untouched when there is no response text.
		 */
		public void parse(PromotionInfo info) {
			if (info == null || TextUtils.isEmpty(indicatorView)) {
				return;
			}

			try {
				JSONObject jsonObject = new JSONObject(indicatorView);

				if (jsonObject.getString("status") == null) {
					return;
				}

				// The status is read as a string, so both the number 1 and the string "1" match.
				// Any other status records the error code and message and leaves success
				// unchanged.
				if (!"1".equalsIgnoreCase(jsonObject.getString("status"))) {

					info.setErrorCode(jsonObject.getInt("error_code"));
					info.setErrorMessage(jsonObject.getString("error_msg"));
					return;
				}
				// A missing or non-object data field throws and lands in the catch below, which
				// marks failure.
				JSONObject dataObj = jsonObject.getJSONObject("data");
				if (dataObj == null) {
					info.setSuccess(false);
					return;
				}
				String title = dataObj.optString("promotion_title");
				String topicUrl = dataObj.optString("topic_url");
				String price = dataObj.optString("price");
				int aid = dataObj.optInt("album_id");
				String albumName = dataObj.optString("albumname");
				// An absent album_id becomes 0 through optInt and still passes. An empty topic_url
				// or price fails the check.
				if (TextUtils.isEmpty(topicUrl) || TextUtils.isEmpty(price)
						|| aid < 0) {
					info.setSuccess(false);
					return;
				}
				// The optional fields fall back to an empty cover and a buy count of 0.
				info.setCover(dataObj.optString("album_cover",""));
				info.setCoverSizes(parseCoverSizes(dataObj.optJSONArray("album_cover_size")));
				info.setBuyCount(dataObj.optInt("buy_count",0));
				info.setTitle(title);
				info.setTopicUrl(topicUrl);
				info.setPrice(price);
				info.setAlbumId(aid);
				info.setAlbumName(albumName);
				info.setSuccess(true);

			} catch (Exception e) {
				info.setSuccess(false);
				DebugLog.e(e);
			}
		}
	}

}
