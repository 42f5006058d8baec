/*
 * Converts a video-info chat message between JSON and a CCVideoInfo. parseJson reads the shared
 * base fields and then the "data" section into videoInfo, which getVideoInfo returns. buildJson
 * writes the base fields back, plus videoInfo serialized by Gson. The parsed value lives only in
 * the videoInfo field, so getVideoInfo returns null until a parseJson call has succeeded.
 */
package com.zaltatro.android.app.msgchat.content;

import com.google.gson.Gson;
import com.zaltatro.android.app.msgchat.bean.CCVideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CcVideoInfoParser extends BaseContentMsg {
	private Gson gson = new Gson();
	private CCVideoInfo videoInfo;

	public CcVideoInfoParser(String content) {
		super(content);
	}

	@Override
	public String buildJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			writeBaseJson(jsonObject);
			// Stores data as a JSON string rather than a nested object, which is why parseJson
			// also accepts a string form.
			jsonObject.put("data", gson.toJson(videoInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void parseJson(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			readBaseJson(jsonObject);
			JSONObject obj = jsonObject.optJSONObject("data");
			if (obj == null) {
				// If data is absent, the empty string fails to parse, and the caught JSONException
				// leaves videoInfo unchanged.
				obj = new JSONObject(jsonObject.optString("data"));
			}

			String mixId = obj.optString("mixId");
			String lvidstr = obj.optString("lvidstr");
			String firstVideoId = obj.optString("firstVideoId");
			String songhash = obj.optString("songhash");
			String singer = obj.optString("singer");
			String songName = obj.optString("songName");
			JSONArray jsonArray = obj.optJSONArray("covers");
			List<String> covers = new ArrayList<String>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					covers.add(jsonArray.getString(i));
				}
			}
			videoInfo = new CCVideoInfo(mixId, lvidstr, firstVideoId, songhash, singer, songName, covers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public CCVideoInfo getVideoInfo() {
		return videoInfo;
	}
}
