/*
 * Asks the top-score endpoint for one user's game info by POST and returns an Observable of
 * GameInfoEntity; a new TopScoreService is built on each call.
 */
package com.zaltatro.android.app.minigame.achievement.api;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.network.ApiParams;

import java.util.Map;

import rx.Observable;

public class TopScoreApi {

	public static Observable<GameInfoEntity> fetchTopScore(String kugouId) {
		TopScoreService service = new t.a_2()
				.b("miniapp")
				.a(new String[]{"https://h5activity.music.example/game/v1/user_top_score"})
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.a(i.a())
				.b()
				.a(TopScoreService.class);
		// This map is both serialized as JSON for the signing params and sent as the request body,
		// so the two stay identical.
		Map<String, String> bodyJson = ApiParams.create()
				.put("kugouid", kugouId)
				.build();
		return service.postScore(ApiParams.create()
						.withCommonParams(new String[0])
						.withBody(JsonHelper.mapToJson(bodyJson).toString())
						.build(),
				bodyJson);
	}

	interface TopScoreService {

		@POST
		Observable<GameInfoEntity> postScore(@QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);

	}
}
