/*
 * Marks a batch of tagged messages as read on the server with one signed JSON POST and reports
 * whether the reply counts as success. markTagsRead builds the body from two paired arrays and
 * signs the query parameters together with that body. It sends the request through a
 * MarkTagsReadApi proxy and returns true only for a parsed reply whose isSuccess holds. Invalid
 * input, a JSON error, an IOException or any other reply gives false.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量标记消息已读
 */
public class MarkTagsReadProtocol {
	public MarkTagsReadProtocol() {
	}

	/**
	 * 批量标记消息已读
	 * 
	 * @param tags 标签数组，不能为空，长度和msgIds一致
	 * @param msgIds 消息id数组，长度和tags一致
	 * @return 服务器返回成功时为true
	 */
	public boolean markTagsRead(long uid, String tags[], long msgIds[]) {
		// Both arrays must be non-null and the same length, since entry i pairs tags[i] with
		// msgIds[i]; empty arrays pass and send an empty tags list.
		if (null == tags || null == msgIds){
			return false;
		}
		
		if (tags.length != msgIds.length){
			return false;
		}

		MarkTagsReadResult result = null;
		
		String body = null;
		try {
			JSONObject jObj = new JSONObject();
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < tags.length; i++) {
				JSONObject obj = new JSONObject();
				obj.put("tag", tags[i]);
				// Each id is sent as a string, so 42 becomes {"tag": ..., "msgid": "42"}.
				obj.put("msgid", String.valueOf(msgIds[i]));
				jArray.put(obj);
			}
			jObj.put("tags", jArray);
			body = jObj.toString();
		} catch (JSONException ex) {
			DebugLog.logException(ex);
		}
		
		// The same body string is passed to signWithExtra and to the request body below, so the
		// text that is signed is the text that is sent.
		if (!TextUtils.isEmpty(body)) {
			Map<String, String> params = ApiParams.create()
					.putToken(new String[0])
					.putUid("userid")
					.signWithExtra(body)
					.getParams();
			MarkTagsReadApi api = new c.t.a_2().b("markTagsRead")
					.a(retrofit2.converter.gson.GsonConverterFactory.create())
					.a(c.a.a.i.a())
					.a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.MSG_BATCH_READ_URL, "http://msg.mobile.example/v3/msgtag/batch_read"))
					.a()
					.b()
					.a(MarkTagsReadApi.class);
			
			okhttp3.RequestBody reqBody = okhttp3.RequestBody.create(
					okhttp3.MediaType.parse("application/json;charset=utf-8"), body);
			c.b_2<MarkTagsReadResult> call = api.request(params, reqBody);
			
			try {
				c.s<MarkTagsReadResult> resp = call.a();
				if(resp.c()){
					result = resp.d();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 

		return null != result && result.isSuccess();
	}

	public interface MarkTagsReadApi{
		@retrofit2.http.POST
		c.b_2<MarkTagsReadResult> request(
				@retrofit2.http.QueryMap Map<String, String> params,
				@retrofit2.http.Body okhttp3.RequestBody body);
	}
	
	/**
	 * isSuccess holds only when a equals 1; a field missing from the reply leaves the default 0,
	 * which reads as failure.
	 */
	private static class MarkTagsReadResult {
		// filled by the response converter through the field name
		int a;

		public boolean isSuccess() {
			return a == 1;
		}
	}
}
