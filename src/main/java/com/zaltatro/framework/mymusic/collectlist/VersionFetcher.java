/*
 * Requests the signed-in user's list overview, either as an Rx stream that turns failures into
 * ApiException errors or as a raw call the caller must check. Both methods build the same userid
 * and token body and sign that same JSON text through CollectListHelper.buildParams.
 */
package com.zaltatro.framework.mymusic.collectlist;

import retrofit2.http.POST;
import c.t;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.mymusic.cloudlist2.ApiResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectOverviewResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionFetcher {
	
	/**
	 * Both methods send the same request; requestVersion returns an Observable and
	 * requestVersionCall a b_2.
	 */
	interface VersionApi{
		@POST
		rx.Observable<ApiResponse<CollectOverviewResponse>> requestVersion(@retrofit2.http.QueryMap Map<String, String> param,@retrofit2.http.Body RequestBody body);

		@POST
		c.b_2<ApiResponse<CollectOverviewResponse>> requestVersionCall(@retrofit2.http.QueryMap Map<String, String> param,@retrofit2.http.Body RequestBody body);
	}
	
	public static rx.Observable<CollectOverviewResponse> fetchVersion(){
		t retrofit = CollectListHelper.createRetrofit("https://gateway.zaltatro.com/collectlist/v1/get_version");
		VersionApi api = retrofit.a(VersionApi.class);
		JSONObject json = new JSONObject();
		try {
			json.put("userid", UserPrefs.getValidUserId());
			json.put("token", UserPrefs.getLoginAccountName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
		// flatMap through toObservable makes any reply other than status 1 with data arrive in
		// onError as an ApiException.
		return api.requestVersion(CollectListHelper.buildParams(json.toString()), body).
				flatMap((rx.functions.Func1<ApiResponse<CollectOverviewResponse>, rx.Observable<? extends CollectOverviewResponse>>) CollectListHelper::toObservable);
	}

	public static c.b_2<ApiResponse<CollectOverviewResponse>> fetchVersionCall(){
		t retrofit = CollectListHelper.createRetrofit("https://gateway.zaltatro.com/collectlist/v1/get_version");
		VersionApi api = retrofit.a(VersionApi.class);
		JSONObject json = new JSONObject();
		try {
			json.put("userid", UserPrefs.getValidUserId());
			json.put("token", UserPrefs.getLoginAccountName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
		// The reply comes back unchecked, so the caller must inspect its status and data.
		return api.requestVersionCall(CollectListHelper.buildParams(json.toString()), body);
	}
	
}
