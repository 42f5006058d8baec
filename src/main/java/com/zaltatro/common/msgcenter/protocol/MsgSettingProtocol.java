/*
 * Reads and saves a user's message notification settings, one MsgTagSetting per tag. syncTags
 * turns the full list into a JSON body, expanding grouped tags, signs the common parameters with
 * that body and posts it. fetchSettings signs the uid and the common parameters and gets the list
 * back. Both sign with the app id and private key from config, run the request on NetworkManager,
 * and then let their callback parse the reply into a SettingsResult. Tags beginning gfm: are
 * stored on the server with the opposite status, so both directions flip it.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.params.CommonParams;
import com.zaltatro.common.msgcenter.entity.MsgTagSetting;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSettingProtocol {

	/**
	 * 将完整的设置提交给服务器保存
	 */
	public static SettingsResult syncTags(ArrayList<MsgTagSetting> tags) {
		// A null or empty list returns a fresh result with status 0 and sends nothing.
		if (tags == null || tags.size() == 0) {
			SettingsResult result = new SettingsResult();
			return result;
		}

		String body = null;

		try {
			JSONObject jObj = new JSONObject();
			jObj.put("uid", UserPrefs.getValidUserId());
			jObj.put("way", "1");
			JSONArray jArray = new JSONArray();
			int count = tags.size();
			for (int i = 0; i < count; i++) {
				// Prefix groups expand to fixed tag sets that carry the same status: a k_ setting
				// with status 1 adds k_for, k_review and k_star, each with 1. Every matching
				// setting adds its whole group again, so two k_ settings put six entries in the
				// array. A gfm: setting is sent flipped: 1 becomes 0, and any other value becomes
				// 1.
				if (tags.get(i).tag.startsWith("k_")) {
					addTag(jArray, "k_for", tags.get(i).status);
					addTag(jArray, "k_review", tags.get(i).status);
					addTag(jArray, "k_star", tags.get(i).status);
				} else if (tags.get(i).tag.startsWith("gc_")) {
					addTag(jArray, "gc_reward", tags.get(i).status);
					addTag(jArray, "gc_review", tags.get(i).status);
					addTag(jArray, "gc_star", tags.get(i).status);
				} else if (tags.get(i).tag.startsWith("kcompetition")
						|| tags.get(i).tag.startsWith("kjudgeinfo")) {
					//比赛中心
					addTag(jArray, "kcompetition",
							tags.get(i).status);
					addTag(jArray, "kjudgeinfo",
							tags.get(i).status);
				} else if (tags.get(i).tag.startsWith("gfm:")) {
					// gfm: 标签的状态值取反后提交
					addTag(jArray, tags.get(i).tag, (tags.get(i).status == 1) ? 0 : 1);
				} else {
					addTag(jArray, tags.get(i).tag, tags.get(i).status);
				}
			}
			jObj.put("tags", jArray);
			body = jObj.toString();
		} catch (JSONException ex) {
			DebugLog.logException(ex);
		}

		SettingsSaveRequest request = new SettingsSaveRequest(body);
		SettingsSaveCallback callback = new SettingsSaveCallback();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		String content = null;
		// The body is read back from a fresh entity so the signature covers the exact text that
		// will be posted; getPostRequestEntity builds a new StringEntity on each call.
		if (request.getPostRequestEntity() != null)
			try {
				content = EntityUtils.toString(request.getPostRequestEntity());
			} catch (IOException e) {
				DebugLog.logException(e);
			}

		String appid = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID);
		String priKey = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_PRIVATE_KEY);

		params.putAll(CommonParams.buildCommonParams());
		// The common parameters are merged before signing, and signing uses the current time in
		// seconds plus the body text. It runs before execute so the request carries the signed
		// parameters.
		request.setSignedParams(RequestSigner.signParams(params, appid, priKey, System.currentTimeMillis() / 1000, content, true));

		// null is returned only when execute throws. Otherwise the result is parsed from the
		// reply, with status 0 if nothing was parsed.
		SettingsResult result = null;
		try {
			NetworkManager.getInstance().execute(request, (ResponseHandler) callback);
			result = new SettingsResult();
			callback.parseSave(result);
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return result;
	}

	/**
	 * Appends {"tag": tag, "status": status}; on a JSON error the item is dropped and the error is
	 * logged.
	 */
	public static void addTag(JSONArray array, String tag, int status) {
		JSONObject item = new JSONObject();
		try {
			item.put("tag", tag);
			item.put("status", status);
			array.put(item);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 查询用户设置
	 */
	public static SettingsResult fetchSettings() {

		// No valid user id gives null without sending a request.
		long uid = UserPrefs.getValidUserId();
		if(uid <= 0)
			return null;

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("uid", uid);
		params.put("way", "1");

		String appid = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID);
		String priKey = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_PRIVATE_KEY);

		params.putAll(CommonParams.buildCommonParams());

		SettingsFetchRequest request = new SettingsFetchRequest();
		SettingsFetchCallback callback = new SettingsFetchCallback();
		request.setSignedParams(RequestSigner.signParams(params, appid, priKey, System.currentTimeMillis() / 1000, true));

		SettingsResult result = null;
		try {
			NetworkManager.getInstance().execute(request, (ResponseHandler) callback);
			result = new SettingsResult();
			callback.parseFetch(result);
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		// gfm: 标签的状态值取反
		if(null != result && result.status == 1 && result.list != null && result.list.size() > 0){
			for(MsgTagSetting setting : result.list){
				if(null != setting && !TextUtils.isEmpty(setting.tag) && setting.tag.startsWith("gfm:")){
					if(setting.status == 1){
						setting.status = 0;
					}else{
						setting.status = 1;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A GET with no body, tied to the MSG_SETTING_QUERY_URL key and to the signed parameters that
	 * fetchSettings sets.
	 */
	private static class SettingsFetchRequest extends AbstractNetRequest {
		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.MSG_SETTING_QUERY_URL;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "MsgSetting";
		}
	}

	/**
	 * Holds the JSON body built by syncTags and posts it as UTF-8 text, tied to the
	 * MSG_SETTING_SAVE_URL key.
	 */
	private static class SettingsSaveRequest extends AbstractNetRequest {
		public String body;

		public SettingsSaveRequest(String body) {
			super();

			this.body = body;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.MSG_SETTING_SAVE_URL;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				return new StringEntity(body, "utf-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.logException(e);
				return null;
			}
		}

		@Override
		public String getRequestModuleName() {
			return "MsgSetting";
		}
	}

	/**
	 * status 1 marks success. list is filled only by fetchSettings and stays null after a failed
	 * fetch or a reply without a list.
	 */
	public static class SettingsResult {
		public int status;
		public int errcode;
		public String error;
		public ArrayList<MsgTagSetting> list;
	}

	static private class SettingsFetchCallback extends BaseHttpCallback {
		@Override
		public void getResponseData(Object result) {
			parseFetch((SettingsResult) result);

		}

		/**
		 * Parses the reply text held in the inherited indicatorView; null leaves the result
		 * untouched. A missing status, errcode or error throws and leaves the later fields unset.
		 * The list is assigned only after every entry parses, so one entry without tag or status
		 * drops the whole list.
		 */
		public void parseFetch(SettingsResult result) {
			if (indicatorView == null)
				return;

			try {
				JSONObject jObj = new JSONObject(indicatorView);
				result.status = jObj.getInt("status");
				result.errcode = jObj.getInt("errcode");
				result.error = jObj.getString("error");

				if (result.status == 1) {
					JSONArray data = jObj.optJSONArray("list");
					if (data == null)
						return;
					ArrayList<MsgTagSetting> list = new ArrayList<MsgTagSetting>();
					for (int i = 0; i < data.length(); i++) {
						MsgTagSetting status = new MsgTagSetting();
						JSONObject ob = data.getJSONObject(i);
						status.tag = ob.getString("tag");
						status.status = ob.getInt("status");

						list.add(status);
					}

					result.list = list;
				}
			} catch (JSONException ex) {
				DebugLog.logException(ex);
			}
		}
	}

	static private class SettingsSaveCallback extends BaseHttpCallback {
		@Override
		public void getResponseData(Object result) {
			parseSave((SettingsResult) result);

		}

		/**
		 * Parses the same header fields as parseFetch but no list; a null reply leaves status at
		 * 0.
		 */
		public void parseSave(SettingsResult result) {
			if (indicatorView == null)
				return;

			try {
				JSONObject jObj = new JSONObject(indicatorView);
				result.status = jObj.getInt("status");
				result.errcode = jObj.getInt("errcode");
				result.error = jObj.getString("error");
			} catch (JSONException ex) {
				DebugLog.logException(ex);
			}
		}
	}

}
