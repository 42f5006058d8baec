/*
 * Refreshes cached fee data for songs: the caller's items are split into batches, each batch is
 * posted as one JSON request, the response is parsed into KGSong objects, and all parsed songs are
 * written to FeesManager in a single commit. Success or failure is recorded per batch in a
 * CacheUpdateResult, never per song. A failed request, or a response that is missing or whose
 * status is not 1, comes back as null, and refreshFeeCache counts that batch as failed. Batches
 * are requested one after another inside the loop.
 */
package com.zaltatro.framework.musicfees.feesmgr.cache.update;

import android.util.Log;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import c.Call;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class FeeCacheExpirationManager {

    /**
     * Single POST endpoint whose body is the JSON built by buildFeeRequestBody.
     */
    interface FeeUpdateService {
        @POST
        Call<ResponseBody> fetchFees(@Body RequestBody requestBody);
    }

    // Requests the fee info in batches of 50 and stores every song that could be parsed
    public static CacheUpdateResult refreshFeeCache(List<FeeCacheItem> list) {
        // Results are counted per batch, while songs from every batch that parsed are gathered
        // here so they can be cached together after the loop.
        CacheUpdateResult cacheUpdateResult = new CacheUpdateResult();
        List<KGSong> arrayList = new ArrayList<>();
        for (List<FeeCacheItem> list2 : FeeListUtils.split(list, 50)) {
            ResponseBody requestFeeResponse = requestFeeResponse(list2);
            List<KGSong> parseFeeSongs = parseFeeSongs(requestFeeResponse);
            // null means the whole batch failed; a non-null list, even an empty one, marks every
            // item of the batch as a success.
            if (parseFeeSongs != null) {
                arrayList.addAll(parseFeeSongs);
                cacheUpdateResult.addSuccess(list2);
            } else {
                cacheUpdateResult.addFailure(list2);
            }
        }
        // Nothing is written when no batch yielded a song; otherwise all songs go into one
        // cacheSongs call and one commit, after every batch has been requested.
        if (arrayList.size() > 0) {
            FeesManager.getInstance().cacheSongs(arrayList).commit();
        }
        return cacheUpdateResult;
    }

    /**
     * Returns the raw response body for one batch, or null if executing the call or reading its
     * body throws; errors while building the service in the first statement are not caught here.
     */
    public static ResponseBody requestFeeResponse(List<FeeCacheItem> list) {
        // A new service is built on every call, using the value ConfigManager holds for
        // ConfigKeys.IB.
        FeeUpdateService service = new Retrofit.Builder().b("FeeCacheUpdate")
                .a(ConfigManager.getInstance().getConfig(ConfigKeys.IB)).a().b().a(FeeUpdateService.class);
        ResponseBody responseBody;
        try {
            // Any exception here is logged only when DebugLog.DEBUG is set, and it becomes a null
            // result that parseFeeSongs passes on as null.
            responseBody = service.fetchFees(buildFeeRequestBody(list)).execute().body();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.log("FeeCacheExpirationManager", "getFeeResponseBody:" + Log.getStackTraceString(e));
            }
            responseBody = null;
        }
        return responseBody;
    }

    /**
     * Builds the JSON POST body: fixed client and device fields plus a data array with one object
     * per item holding only its album_audio_id, so 50 items give a 50-element array.
     */
    private static RequestBody buildFeeRequestBody(List<FeeCacheItem> list) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("area_code", UserPrefs.getKey80Value());
            jSONObject.put("show_privilege", 1);
            jSONObject.put("show_album_info", "1");
            jSONObject.put("is_publish", "");
            jSONObject.put("appid", DisplayUtils.getAppId());
            jSONObject.put("clientver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            jSONObject.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            // Sent in milliseconds since the epoch.
            jSONObject.put("clienttime", System.currentTimeMillis());
            jSONObject.put("key", DisplayUtils.getAppKey());
            // Limits the reply to the fields parseFeeSongs reads: album_audio_id, album_id and
            // audio_info.
            jSONObject.put("fields", "album_audio_id,audio_info,album_id");
            JSONArray jSONArray = new JSONArray();
            for (FeeCacheItem feeCacheItem : list) {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("album_audio_id", feeCacheItem.getAlbumAudioId());
                jSONArray.put(jSONObject2);
            }
            jSONObject.put("data", jSONArray);
        } catch (Exception unused) {
        }
        return RequestBody.create(MediaType.parse("application/json"), jSONObject.toString());
    }

    /**
     * Returns null when the body is null, when status is not 1, or when an exception occurs before
     * the data array is read. An exception while parsing an entry stops the loop and returns the
     * songs built up to that point.
     */
    public static List<KGSong> parseFeeSongs(ResponseBody responseBody) {
        ArrayList<KGSong> arrayList = null;
        if (responseBody == null) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(responseBody.string());
            // getInt throws when status is missing, which lands in the catch and yields null.
            if (jSONObject.getInt("status") == 1) {
                JSONArray jSONArray = jSONObject.getJSONArray("data");
                arrayList = new ArrayList<>();
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    JSONArray jSONArray2 = jSONArray.getJSONArray(i);
                    // Each element of data is itself an array; empty ones are skipped, and only
                    // the first object of a non-empty one is used.
                    if (jSONArray2 != null && jSONArray2.length() > 0) {
                        JSONObject jSONObject2 = jSONArray2.getJSONObject(0);
                        JSONObject jSONObject3 = jSONObject2.getJSONObject("audio_info");
                        // album_audio_id, album_id, hash_128, old_cpy, fail_process and pay_type
                        // are required, and a missing one throws and ends parsing of the whole
                        // response; timelength defaults to 0 and type to audio when absent.
                        KGSong kGSong = new KGSong("");
                        kGSong.setAlbumAudioId(jSONObject2.getLong("album_audio_id"));
                        kGSong.setAlbumId(jSONObject2.getString("album_id"));
                        kGSong.setDuration(jSONObject3.optLong("timelength"));
                        kGSong.setHash128(jSONObject3.getString("hash_128"));
                        kGSong.setOldCpy(jSONObject3.getInt("old_cpy"));
                        kGSong.setFailProcess(jSONObject3.getInt("fail_process"));
                        kGSong.setPayType(jSONObject3.getInt("pay_type"));
                        kGSong.setType(jSONObject3.optString("type", "audio"));
                        // Privileges get their own try, so a failure there loses only the
                        // privileges and not the song; absent privilege fields are passed as 0.
                        try {
                            kGSong.setPrivileges(jSONObject3.optInt("privilege"), jSONObject3.optInt("privilege_320"), jSONObject3.optInt("privilege_flac"));
                        } catch (Exception e) {
                            if (DebugLog.DEBUG) {
                                DebugLog.debug("inflateKGSong", Log.getStackTraceString(e));
                            }
                        }
                        // The same audio_info object is handed to MusicFeeUtils.parseFeeInfo to
                        // add fee information to the song before it is kept.
                        MusicFeeUtils.parseFeeInfo(jSONObject3, kGSong);
                        arrayList.add(kGSong);
                    }
                }
            }
        } catch (Exception e2) {
            if (DebugLog.DEBUG) {
                DebugLog.log("FeeCacheExpirationManager", "parseKSong:" + Log.getStackTraceString(e2));
            }
        }
        return arrayList;
    }
}
