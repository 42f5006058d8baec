/*
 * Posts to the get_userinfo endpoint in three ways: as an Observable, as a blocking call using the
 * stored user id, and as a blocking call using a given id. Each method builds a UserInfoService
 * whose URL is http in debug builds and https otherwise. It puts the same parameter map into the
 * signing params as JSON and sends it as the body.
 */
package com.zaltatro.android.app.minigame.achievement.api;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

public class UserInfoApi2 {

	public static Observable<AchieveUserEntity> fetchUserInfo(String kugouId, String tKugouId) {
		UserInfoService service = new t.a_2()
				.b("miniapp")
				.a(new String[]{DebugLog.isDebug ? "http://h5activity.music.example/game/v2/get_userinfo" : "https://h5activity.music.example/game/v2/get_userinfo"})
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.a(i.a())
				.b()
				.a(UserInfoService.class);
		ApiParams params = ApiParams.create()
				.put("kugouid", kugouId);
		// t_kugouid is sent only when it is non-empty, so a null or "" target asks only about
		// kugouid.
		if (!TextUtils.isEmpty(tKugouId)) {
			params.put("t_kugouid", tKugouId);
		}
		Map<String, String> bodyJson = params.build();
		return service.postUserInfo(ApiParams.create()
						.withCommonParams(new String[0])
						.withBody(JsonHelper.mapToJson(bodyJson).toString())
						.build(),
				bodyJson);
	}

	/**
	 * Blocks the calling thread, so it checks first that it is off the main thread. It posts the
	 * id from UserPrefs.getValidUserId rather than one passed in, logs any exception and returns
	 * null on failure.
	 */
	public static AchieveUserEntity fetchUserInfoSync(String tKugouId) {
		AppUtils.ensureNotMainThread();
		UserInfoService service = new t.a_2()
				.b("miniapp")
				.a(new String[]{DebugLog.isDebug ? "http://h5activity.music.example/game/v2/get_userinfo" : "https://h5activity.music.example/game/v2/get_userinfo"})
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.b()
				.a(UserInfoService.class);
		ApiParams params = ApiParams.create().putParamObject("kugouid", UserPrefs.getValidUserId());
		if (!TextUtils.isEmpty(tKugouId)) {
			params.put("t_kugouid", tKugouId);
		}
		Map<String, String> bodyJson = params.build();
		c.b_2<AchieveUserEntity> call =  service.postUserInfoSyncCall(ApiParams.create()
				.withCommonParams(new String[0])
				.withBody(JsonHelper.mapToJson(bodyJson).toString())
				.build(),
				bodyJson);
		try {
			return call.a().d();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return null;
	}

	/**
	 * Also blocking, but with no main-thread check. Only an IOException is caught, silently
	 * yielding null; other exceptions propagate.
	 */
	public static AchieveUserEntity fetchUserInfoCall(String kugouId, String tKugouId) {
		UserInfoService service = new t.a_2()
				.b("miniapp")
				.a(new String[]{DebugLog.isDebug ? "http://h5activity.music.example/game/v2/get_userinfo" : "https://h5activity.music.example/game/v2/get_userinfo"})
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.b()
				.a(UserInfoService.class);
		ApiParams params = ApiParams.create()
				.put("kugouid", kugouId);
		if (!TextUtils.isEmpty(tKugouId)) {
			params.put("t_kugouid", tKugouId);
		}
		Map<String, String> bodyJson = params.build();
		c.b_2<AchieveUserEntity> call =  service.postUserInfoCall(ApiParams.create()
						.withCommonParams(new String[0])
						.withBody(JsonHelper.mapToJson(bodyJson).toString())
						.build(),
				bodyJson);
		try {
			return call.a().d();
		} catch (IOException e) {
		}
		return null;
	}


	/**
	 * Three POSTs with the same signature; only the return type and the chosen method differ.
	 */
	interface UserInfoService {

		@POST
		Observable<AchieveUserEntity> postUserInfo(@QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);

		@POST
		c.b_2<AchieveUserEntity> postUserInfoCall(@QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);

		@POST
		c.b_2<AchieveUserEntity> postUserInfoSyncCall(@QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);

	}
}
