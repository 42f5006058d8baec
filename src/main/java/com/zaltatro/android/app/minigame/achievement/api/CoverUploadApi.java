/*
 * Uploads a user's cover image through a single POST. uploadCover builds a CoverService from a
 * "miniapp" chain on t.a_2 whose URL is plain http when DebugLog.isDebug is set and https
 * otherwise. It then sends one JSON body with the id, image data and size.
 */
package com.zaltatro.android.app.minigame.achievement.api;

import retrofit2.http.POST;
import c.t;

import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverUploadApi {

	public static c.b_2<UploadImgEntity> uploadCover(String kugouId, String base64Multi, int coverWidth, int coverHeight) {
		CoverService service = new t.a_2()
				.b("miniapp")
				.a(new String[]{DebugLog.isDebug ? "http://h5activity.music.example/game/v2/update_user_cover" : "https://h5activity.music.example/game/v2/update_user_cover"})
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.b()
				.a(CoverService.class);
		JSONObject bodyJson = new JSONObject();
		try {
			// kugouId must be numeric: a NumberFormatException is not caught here, while a
			// JSONException is only printed.
			bodyJson.put("kugouid", Long.parseLong(kugouId));
			bodyJson.put("cover_url", base64Multi);
			bodyJson.put("width", coverWidth);
			bodyJson.put("height", coverHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The same JSON string feeds both the withBody signing params and the request body.
		return service.postCover(ApiParams.create()
						.withCommonParams(new String[0])
						.withBody(bodyJson.toString())
						.build(),
				RequestBody.create(MediaType.parse("application/json"), bodyJson.toString()));
	}

	interface CoverService {

		@POST
		c.b_2<UploadImgEntity> postCover(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);

	}
}
