/*
 * Fetches playlist information from one of two server endpoints. The endpoint is chosen per call
 * by PlaylistActions.isPostGuideEnabled(). The newer endpoint takes a signed JSON body, and its
 * response is parsed by parsePlaylistInfo through PlaylistResultConverterFactory. The legacy
 * endpoint takes a parameter map with MD5-signed query values, and its response is parsed by Gson.
 * Both entry points first run a build method, which replaces the shared retrofit, headers and body
 * or params fields, and then call PlaylistApi with those fields. fetchPlaylistInfo hands back the
 * API call to the caller, while requestPlaylistInfo runs it synchronously and falls back to an
 * empty PlaylistNewResult.
 */
package com.zaltatro.android.musiczone.playlist;

import android.text.TextUtils;

import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单信息接口
 */
public class PlaylistInfoProtocol {

	/**
	 * Rebuilt on every buildNewRequest or buildLegacyRequest call, with a base URL that differs
	 * per branch, so it always matches the most recent build.
	 */
	private t retrofit;

	/**
	 * Filled only by buildLegacyRequest and sent as the legacy request body; a TreeMap keeps its
	 * keys in sorted order.
	 */
	private Map<String, String> params;
	/**
	 * Filled only by buildNewRequest; holds the exact JSON text that the new-endpoint signature
	 * covers.
	 */
	private RequestBody body;
	private Map<String, String> headers;

	/**
	 * Used only on the legacy path, where it is sent as "1" for true and "0" for false.
	 */
	private boolean throughCache;
	private String globalCollectionId;
	private long userId;
	private int specialId;

	/**
	 * Stores the ids in fields so the build methods can read them, then returns whatever
	 * PlaylistApi gives back, without running it here.
	 */
	public c.b_2<PlaylistNewResult> fetchPlaylistInfo(DelegateFragment delegateFragment, String globalId, int specialId,
	                                                  long userId, boolean throughCache, String fo) {
		this.globalCollectionId = globalId;
		this.specialId = specialId;
		this.userId = userId;
		this.throughCache = throughCache;
		// The start time feeds only the debug timing log on the new-endpoint branch.
		long curTime = System.currentTimeMillis();
		if (PlaylistActions.isPostGuideEnabled()) {
			buildNewRequest();
			long buildEndTime = System.currentTimeMillis();
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug("devPlaylistTime", "歌单信息接口 初始化数据时间：" + (buildEndTime - curTime));
			}
			// Returning here skips buildLegacyRequest, so the legacy params map is not rebuilt on
			// this path.
			return retrofit.a(PlaylistApi.class).fetchNewPlaylist(headers, body);
		}
		buildLegacyRequest();
		return retrofit.a(PlaylistApi.class).fetchLegacyPlaylist(headers, params);
	}

	/**
	 * Only globalCollectionId is updated here; specialId and userId keep the values from an
	 * earlier fetchPlaylistInfo call, or 0 if none was made.
	 */
	public PlaylistNewResult requestPlaylistInfo(String globalCollectionId, String fo){
		this.globalCollectionId = globalCollectionId;
		if (PlaylistActions.isPostGuideEnabled()) {
			// An empty-info result is only reported to statistics; the request below still goes
			// out.
			if (PlaylistActions.isEmptyPlaylistInfo(this.globalCollectionId, specialId, userId)){
				// 上报获取失败统计
				EasyTraceTask traceTask = new EasyTraceTask(
						new EasyTraceEvent(16379, "歌单信息接口", "统计", "获取失败"));
				traceTask.setFo(fo);
				// Failure codes are appended: userId 0 with specialId 0 gives "1,2", and specialId
				// 0 alone gives ",2", with a leading comma.
				StringBuilder failBuilder = new StringBuilder();
				if (userId <= 0) {
					failBuilder.append("1");
				}
				if (specialId <= 0) {
					failBuilder.append(",2");
				}
				traceTask.setSvar2(String.valueOf(userId));
				traceTask.setGlobalCollectionId(String.valueOf(specialId));
				traceTask.setSvar1(failBuilder.toString());
				StatisticsReporter.report(traceTask);
			}
			buildNewRequest();
			PlaylistApi playlistApi = retrofit.a(PlaylistApi.class);
			try {
				// On this path, a failing response, a null result or an IOException all give a new
				// empty PlaylistNewResult, so the caller never receives null from here.
				s<PlaylistNewResult> response = playlistApi.postNewPlaylist(headers, body).a();
				if (!response.c() || response.d() == null) {
					return new PlaylistNewResult();
				}
				return response.d();
			} catch (IOException e) {
				e.printStackTrace();
				return new PlaylistNewResult();
			}
		}
		buildLegacyRequest();
		PlaylistApi playlistApi = retrofit.a(PlaylistApi.class);
		try {
			s<PlaylistNewResult> response = playlistApi.postLegacyPlaylist(headers, params).a();
			if (!response.c() || response.d() == null) {
				return new PlaylistNewResult();
			}
			return response.d();
		} catch (IOException e) {
			e.printStackTrace();
			return new PlaylistNewResult();
		}
	}

	/**
	 * The JSON body is {"data":[{"userid":..,"specialid":..,"global_collection_id":..}]}. The
	 * global_collection_id key is left out when the id is empty.
	 */
	public void buildNewRequest() {
		retrofit = new t.a_2().b("PlaylistInfoNewProtocol")
				.a(PlaylistResultConverterFactory.create())
				.a(c.a.a.i.a())
				.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.PLAYLIST_INFO_URL,
						"https://pubsongs.music.example/v1/get_list_info"))
				.b();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userId);
			jsonObject.put("specialid", specialId);
			if (!TextUtils.isEmpty(globalCollectionId)) {
				jsonObject.put("global_collection_id", globalCollectionId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray jsonArray = new JSONArray();
		jsonArray.put(jsonObject);
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("data", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The common parameters are created fresh, so a signature from an earlier call never stays
		// in the map.
		headers = ApiParams.create().putCommonParams().getParams();
		String bodyString = requestJson.toString();
		// The signature covers the sorted common parameters followed by the exact body text. It
		// must be computed before it is put into headers, or it would sign itself.
		String signature = NetworkUtils.signWithAppKey(NetworkUtils.joinSortedParams(headers) + bodyString);
		headers.put("signature", signature);
		// The same bodyString is sent that was signed, so the signed bytes and the sent bytes
		// match.
		body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), bodyString);
	}

	public void buildLegacyRequest() {

		// An empty collection id falls back to the numeric special id; specialId 123 gives "123".
		// The field keeps this value for later calls.
		if (TextUtils.isEmpty(globalCollectionId)) {
			globalCollectionId = String.valueOf(specialId);
		}
		// The legacy branch uses the Gson converter, so its responses do not go through
		// parsePlaylistInfo.
		retrofit = new t.a_2().b("kugou")
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.a(c.a.a.i.a())
				.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.PLAYLIST_COLLECTION_URL,
						"http://kmr.service.example/container/v2/collection"))
				.b();

		headers = new HashMap<>();
		String appId = ConfigManager.getInstance().getConfigString(AppConstants.APP_ID);// appID
		String appKey = ConfigManager.getInstance().getConfigString(AppConstants.APP_KEY);// appKey
		String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));// clientver
		String clientTime = String.valueOf(System.currentTimeMillis() / 1000);// clienttime
		String signature = appId + appKey + clientVer + clientTime;
		Md5Utils md5 = new Md5Utils();
		String mid = DisplayUtils.getMid(KGCommonApplication.getContext());// mid
		String uuid = PreferenceManager2.getInstance().getUuid();
		String dfid = PreferenceManager2.getInstance().getDfid();

		JSONObject jsonValues = new JSONObject();

		try {
			jsonValues.put("global_collection_ids", globalCollectionId);
			jsonValues.put("is_publish", "");
			jsonValues.put("through_cache", String.valueOf(throughCache ? 1 : 0));
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		// These three entries are the legacy request body.
		params = new TreeMap<>();
		params.put("global_collection_ids", globalCollectionId);
		params.put("is_publish", "");
		params.put("through_cache", String.valueOf(throughCache ? 1 : 0));
		// paramsStr is a hand-written JSON text of the same three fields in a fixed key order, and
		// it is what the signature covers. With id "123" and no cache it reads
		// {"global_collection_ids":"123","is_publish":"","through_cache":"0"}.
		String cache = String.valueOf(throughCache ? 1 : 0);
		String paramsStr = "{\"global_collection_ids\":\"" + globalCollectionId + "\"," +
				"\"is_publish\":\"\",\"through_cache\":\"" + cache + "\"}";

		// The signing string joins the keys alphabetically with no separators between pairs, e.g.
		// "appid=Aclienttime=Tclientver=V...uuid=U" followed by paramsStr.
		StringBuilder sb = new StringBuilder();
		sb.append("appid=")
				.append(appId)
				.append("clienttime=")
				.append(clientTime)
				.append("clientver=")
				.append(clientVer)
				.append("dfid=")
				.append(dfid)
				.append("mid=")
				.append(mid)
				.append("uuid=")
				.append(uuid)
				.append(paramsStr);
		// This log shows the string before the appKey wrapping below.
		DebugLog.info("devsignture", "PlaylistInfoNewProtocol - signature:" + sb);
		// 签名串前后各拼接 appKey 后取 MD5
		sb.insert(0, appKey);
		sb.append(appKey);

		// The final signature is MD5 of appKey + signing string + appKey.
		signature = md5.encode(sb.toString());

		// These values go out as query parameters alongside the params body.
		headers.put("appid", appId);
		headers.put("clientver", clientVer);
		headers.put("clienttime", clientTime);
		headers.put("mid", mid);
		headers.put("uuid", uuid);
		headers.put("dfid", dfid);
		headers.put("signature", signature);
	}

	/**
	 * For any requested type, the returned converter reads the whole body as text and fills a new
	 * PlaylistNewResult through parsePlaylistInfo. Unparseable text still yields an empty result
	 * instead of an error.
	 */
	public static class PlaylistResultConverterFactory extends c.f_2.a_2 {

		public static PlaylistResultConverterFactory create() {
			return new PlaylistResultConverterFactory();
		}

		@Override
		public c.f_2<ResponseBody, PlaylistNewResult> a(Type type, Annotation[] annotations, t retrofit) {

			return new c.f_2<ResponseBody, PlaylistNewResult>() {
				@Override
				public PlaylistNewResult a(ResponseBody responseBody) throws IOException {
					String responseString = responseBody.string();
					PlaylistNewResult result = new PlaylistNewResult();
					parsePlaylistInfo(responseString, result);
					return result;
				}
			};
		}
	}

	/**
	 * Fills the given result in place. An empty string leaves it untouched, and a JSONException is
	 * caught, leaving whatever was set before it.
	 */
	public static void parsePlaylistInfo(String responseString, PlaylistNewResult result) {

		if (TextUtils.isEmpty(responseString))
			return;

		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// When the "status" key is missing, getString throws, and the catch below ends
			// parsing.
			if (jsonObject.getString("status") == null) {
				return;
			}

			if (DebugLog.enabled) {
				DebugLog.info("dev_pubsong", "get List info : " + responseString);
			}

			PlaylistWithGlobal global;
			result.status = jsonObject.optInt("status");
			// Only status 1 goes on to parse data; any other value records error_code and leaves
			// data as it was.
			if (result.status != 1) {
				// 状态异常时记录错误码
				result.error_code = jsonObject.optInt("error_code");
				return;
			}

			JSONArray subArray = jsonObject.optJSONArray("data");
			// A missing or empty data array leaves result.data unchanged, with only the status
			// set.
			if (subArray == null || subArray.length() <= 0) {
				return;
			}

			int infoSize = subArray.length();
			if (infoSize > 0) {
				List<PlaylistWithGlobal> globals = new ArrayList<>();
				for (int index = 0; index < infoSize; index++) {
					JSONObject object = subArray.optJSONObject(index);
					global = new PlaylistWithGlobal();

					global.global_collection_id = object.optString("global_collection_id");
					global.collection_name = object.optString("name");
					global.collection_id = object.optInt("specialid");
					global.parent_global_collection_id = object.optString("parent_global_collection_id");
					// The same "source" value fills both sourceType and source.
					global.sourceType = object.optInt("source");
					global.source = object.optInt("source");

					global.intro = object.optString("intro");
					global.list_id = object.optInt("listid");
					global.flexible_cover = object.optString("pic");
					global.is_publish = object.optInt("is_publish");
					global.is_feature = object.optInt("is_featured");
					global.user_id = object.optLong("list_create_userid");
					global.user_name = object.optString("list_create_username");
					global.audio_total = object.optInt("count");
					global.user_avatar = object.optString("create_user_pic");
					global.tagsStr = object.optString("tags");
					global.cloudlist_id = object.optInt("list_create_listid");
					global.list_create_gid = object.optString("list_create_gid");

					JSONArray tagArray = object.optJSONArray("musiclib_tags");
					if (tagArray != null && tagArray.length() > 0) {
						int tagLen = tagArray.length();
						List<PlaylistWithGlobal.TagsGlobal> tags = new ArrayList<>();
						for (int i = 0; i < tagLen; i++) {
							JSONObject tagObject = tagArray.optJSONObject(i);
							PlaylistWithGlobal.TagsGlobal tagsGlobal = new PlaylistWithGlobal.TagsGlobal();
							tagsGlobal.tag_id = tagObject.optInt("tag_id");
							tagsGlobal.parent_tag_id = tagObject.optInt("parent_id");
							tagsGlobal.tag_name = tagObject.optString("tag_name");
							// A tag counts as published only when its id is positive: tag_id 5
							// gives 1, while 0 or a missing id gives 0.
							tagsGlobal.is_publish = tagsGlobal.tag_id > 0 ? 1 : 0;
							tags.add(tagsGlobal);
						}
						global.tags = tags;
					}

					// Each plist entry becomes a MultiGlobal sub-collection holding its own id,
					// date, song count, sort order and title.
					JSONArray lowArray = object.optJSONArray("plist");
					if (lowArray != null && lowArray.length() > 0) {
						int lowSize = lowArray.length();
						List<PlaylistWithGlobal.MultiGlobal> multiGlobals = new ArrayList<>();
						for (int subIndex = 0; subIndex < lowSize; subIndex++) {
							JSONObject lowObject = lowArray.optJSONObject(subIndex);
							PlaylistWithGlobal.MultiGlobal multiGlobal = new PlaylistWithGlobal.MultiGlobal();
							multiGlobal.global_collection_id = lowObject.optString("global_collection_id");
							multiGlobal.periodical_date = lowObject.optString("periodical_date");
							multiGlobal.count = lowObject.optInt("song_count");
							multiGlobal.sort = lowObject.optInt("sort");
							multiGlobal.title = lowObject.optString("title");
							multiGlobals.add(multiGlobal);
						}
						global.plist = multiGlobals;
					}

					global.percount = object.optInt("per_count");
					global.ugc_talent_review = object.optInt("ugc_talent_review");
					global.is_pri = object.optInt("is_pri");

					globals.add(global);
				}
				// data is replaced with the full list only after every entry has been read.
				result.data = globals;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fetch methods are returned to callers unrun, while the post methods are run
	 * synchronously in requestPlaylistInfo. The new and legacy pairs differ only in their body
	 * type.
	 */
	private interface PlaylistApi {

		@POST
		c.b_2<PlaylistNewResult> fetchNewPlaylist(@retrofit2.http.QueryMap Map<String, String> headers, @retrofit2.http.Body RequestBody body);

		@POST
		c.b_2<PlaylistNewResult> fetchLegacyPlaylist(@retrofit2.http.QueryMap Map<String, String> headers,
		                                             @retrofit2.http.Body Map<String, String> params);

		@POST
		c.b_2<PlaylistNewResult> postNewPlaylist(@retrofit2.http.QueryMap Map<String, String> headers, @retrofit2.http.Body RequestBody body);

		@POST
		c.b_2<PlaylistNewResult> postLegacyPlaylist(@retrofit2.http.QueryMap Map<String, String> headers,
		                                            @retrofit2.http.Body Map<String, String> params);
	}
}
