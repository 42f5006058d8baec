/*
 * Pulls the next batch of messages for a user from the sync endpoint in one blocking call.
 * pullLongChainMsg sends the stored sync parameter as a JSON body, with signed uid and token query
 * parameters. On a success status it saves the returned sync key and token to preferences for the
 * next pull. Items in the reply's list become MsgEntity objects, except type 93, those whose tag
 * is in the cached unsubscribed set, and any that fail to parse.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.utils.UnSubscribeUtil;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 消息拉取协议：
 * 
 */
public class MsgPullProtocol {

	public interface MsgPullApi {
		@retrofit2.http.POST
		c.b_2<okhttp3.ResponseBody> pullMessages(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody body);
	}

	/**
	 * Result of one pull. messages stays null when the reply has no list, and isEnd reports
	 * whether is_end was 1.
	 */
	public static class MsgPullResult {
		public int status;
		public int errcode;
		public String error;
		public List<MsgEntity> messages;
		public String syncKey;
		public String syncToken;
		public int endFlag;

		public boolean isSuccess() {
			return status == 1;
		}

		public boolean isEnd() {
			return endFlag == 1;
		}
	}

	public MsgPullResult pullLongChainMsg(long reqUserId) {
		MsgPullResult result = new MsgPullResult();
		String payload = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("s", PreferenceManager2.getInstance().getSyncParam());
			payload = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the payload could not be built, nothing is sent and a result with status 0 is
		// returned.
		if (!TextUtils.isEmpty(payload)) {

			String[] url = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.msgPullUrl, "https://msg.musicservice.example/v3/sync/pull");

			MsgPullApi apiService = new c.t.a_2()
					.b("getLongChainMsgPull")
					.a(retrofit2.converter.gson.GsonConverterFactory.create())
					.a(c.a.a.i.a()).a(url)
					.a()
					.b()
					.a(MsgPullApi.class);

			// The signature covers the same payload text that is sent as the body.
			Map<String, String> params = ApiParams.create()
					.putUid("userid")
					.putToken()
					.signWithExtra(payload)
					.getParams();

			okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;charset=utf-8"), payload);

			c.b_2<okhttp3.ResponseBody> call = apiService.pullMessages(params, requestBody);

			try {
				c.s<okhttp3.ResponseBody> response = call.a();
				if (response.c()) {
					okhttp3.ResponseBody responseBody = response.d();
					// A null body leaves the result at its defaults.
					if (responseBody != null) {
						// The bytes are decoded with the platform default charset.
						String rawStr = new String(responseBody.bytes());
						try {
							JSONObject root = new JSONObject(rawStr);
							result.status = root.getInt("status");
							result.errcode = root.getInt("errcode");
							result.error = root.getString("error");
							result.syncKey = root.optString("s");
							result.syncToken = root.optString("syt");
							result.endFlag = root.optInt("is_end");

							// Sync state advances only on status 1. A missing s or syt overwrites
							// the saved value with an empty string.
							if (result.isSuccess()) {
								PreferenceManager2.getInstance().setSyncKey(TextUtils.isEmpty(result.syncKey) ? "" : result.syncKey);
								PreferenceManager2.getInstance().setSyncToken(TextUtils.isEmpty(result.syncToken) ? "" : result.syncToken);
							}

							JSONArray array = root.optJSONArray("list");
							if (array != null) {
								result.messages = new ArrayList<MsgEntity>();
								// 如果已经取消关注的系统通知，丢弃所有的消息
								HashSet<String> tags = UnSubscribeUtil.getCacheTags();
								// A null cache means no tag is treated as unsubscribed.
								if (tags == null) {
									tags = new HashSet<String>();
								}
								// 校验每条消息，丢弃解析失败的消息
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = null;
									// A malformed item is logged and skipped, and the rest of the
									// list is still processed.
									try {
										item = array.getJSONObject(i);
										MsgEntity msg = MsgEntity.buildFromJson(item, reqUserId, false);
										if (msg != null) {
											if (msg.msgtype == 93) {
												// 消息类型为93的不加入列表
											} else if (tags.contains(msg.tag) == false) {// 丢弃已取消订阅的标签的消息
												result.messages.add(msg);
											}
										}
									} catch (JSONException e) {
										DebugLog.logError(e);
									}
								}
							}
						} catch (JSONException e) {
							DebugLog.logError(e);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

}
