/*
 * Pulls new messages for a user by sync key: the stored key is sent, and the key in the reply is
 * stored for the next call. pullMessages signs the query parameters together with the JSON body
 * and posts through a MsgPullApi proxy. It then parses status, error details, time, the new key
 * and the message list. It always returns a PullResult; when the request or the parse fails early,
 * the fields keep their defaults, so isSuccess is false and list stays null.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.msgcenter.badge.UserStatusHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgPullProtocol3 {
	public MsgPullProtocol3() {
	}
	
	public PullResult pullMessages(long uid) {
		PullResult pullResult = new PullResult();
		String body = null;

		try {
			JSONObject jObj = new JSONObject();
			String syncKey = PreferenceManager2.getInstance().getSyncKey();
			// JSONObject.put with a null value stores nothing, so with no stored key the body is
			// {} and the request is still sent.
			jObj.put("s", syncKey);
			body = jObj.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(body)) {
			// utype and machine come from UserStatusHelper, and the body is folded into the
			// signature; the same body string is the one posted below.
			Map<String, String> params = ApiParams.create()
					.putUid("userid")	
					.putParamObject("utype",
							UserStatusHelper.refreshUserStatus())
					.putParam("machine", UserStatusHelper.getDeviceModel())
					.signWithExtra(body)
					.getParams();
			MsgPullApi api = new c.t.a_2().b("getMsgPull")
					.a(retrofit2.converter.gson.GsonConverterFactory.create())
					.a(c.a.a.i.a())
					.a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.MSG_SYNC_POLL_URL, "http://msg.mobile.example/v3/sync/poll"))
					.a()
					.b()
					.a(MsgPullApi.class);
			okhttp3.RequestBody reqBody = okhttp3.RequestBody.create(
					okhttp3.MediaType.parse("application/json;charset=utf-8"), body);
			c.b_2<okhttp3.ResponseBody> call = api.pull(params, reqBody);
			
			try {
				c.s<okhttp3.ResponseBody> resp = call.a();
				if(resp.c()){
					okhttp3.ResponseBody body2 = resp.d();
					if(body2 != null){
						// Decoded with the platform default charset.
						String result = new String(body2.bytes());
						
						try {
							JSONObject jObj = new JSONObject(result);
							// getInt and getString throw when status, errcode or error is missing,
							// which skips the sync key update and the list. time and s use opt
							// calls, which default to 0 and "".
							pullResult.status = jObj.getInt("status");
							pullResult.errcode = jObj.getInt("errcode");
							pullResult.error = jObj.getString("error");
							pullResult.time = jObj.optInt("time");
							
							pullResult.syncKey = jObj.optString("s");
							// The server's "s" replaces the stored sync key. A successful reply
							// without one stores an empty key.
							if (!TextUtils.isEmpty(pullResult.syncKey)) {
								PreferenceManager2.getInstance().setSyncKey(
										pullResult.syncKey);
							} else if (pullResult.isSuccess()) {
								PreferenceManager2.getInstance().setSyncKey("");
							}
							
							JSONArray jArray = jObj.optJSONArray("list");
							// list is created only when the reply has an array. Entries that fail
							// to parse or build to null are skipped one at a time, so 3 entries
							// with a bad middle one give a list of 2.
							if (jArray != null) {
								pullResult.list = new ArrayList<MsgEntity>();
								for (int i = 0; i < jArray.length(); i++) {
									try {
										MsgEntity msgEntity = MsgEntity
												.buildFromJson(
														jArray.getJSONObject(i),
														uid, false);
										if (msgEntity == null)
											continue;
										pullResult.list.add(msgEntity);
									} catch (JSONException e) {
										DebugLog.logException(e);
									}
								}
							}
						} catch (JSONException ex) {
							DebugLog.logException(ex);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return pullResult;
	}

	public interface MsgPullApi{
		@retrofit2.http.POST
		c.b_2<okhttp3.ResponseBody> pull(
				@retrofit2.http.QueryMap Map<String, String> params,
				@retrofit2.http.Body okhttp3.RequestBody body);
	}
	
	/**
	 * A plain holder; status 1 means success, and a result left unset has status 0.
	 */
	public static class PullResult {
		public int status;
		public int errcode;
		public String error;
		public String syncKey;
		public List<MsgEntity> list;
		public int time;

		public boolean isSuccess() {
			return status == 1;
		}
	}
}
