/*
 * Runs the special-radio HTTP calls: an availability check, a login that returns the first song,
 * and next-song requests that may return one song or a batch. Each request is a signed GET built
 * with AudioAdRequestBuilder and the same module header, and the JSON body is read only when its
 * status is 1. Login and next-song build SpecialRadioNextInfo objects, turn each song object into
 * a playback wrapper through SpecialRadioSongParser, and record an ApmInfo that is always reported
 * from a finally block. A SpecialRadioNextInfo from one call supplies the timestamp, radio token
 * and album audio id that the next nextSong call sends back.
 */
package com.zaltatro.framework.specialradio.protocol;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.audioad.request.AudioAdRequestBuilder;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;
import com.zaltatro.framework.specialradio.entity.SpecialRadioNextInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialRadioProtocol {

    /**
     * A new map is built on each call, so callers may change it without affecting other requests.
     */
    public static HashMap<String, String> buildHeaders(){
        HashMap<String, String> headers = new HashMap<>();
        headers.put("KG-MODULE", "900797");
        return headers;
    }

    /**
     * 查询电台是否可用
     * @param id 电台id,歌手id
     * @param type 电台,歌手等
     */
    public static boolean isSpecialRadioEnabled(String id, String type) {
        try {
            AudioAdRequestBuilder<String> builder = new AudioAdRequestBuilder<>(String.class);

            builder.setUrl(NetworkUtils.getUrl(AppConstants.languageTv, "https://openapi.zaltatro.com/trickyradio/v1/isenabled"))
                    .setTag("CreateSpecialRadio")
                    .setMethod("GET")
                    .setHeaders(buildHeaders())
                    .setQueryParams(ApiParams.create()
                            .putUid("userid")
                            .putToken(new String[]{"token"})
                            .putAppId(new String[]{"appid"})
                            .putVersion(new String[]{"clientver"})
                            .putClientTime("clienttime")
                            .putUuid("uuid")
                            .putDfid("dfid")
                            .putMid("mid")
                            .putParam("type", type)
                            .putParam("id", String.valueOf(id))
                            .signParams("", "YOUR_SIGN_KEY"));
            String resutl = builder.execute();
            // The result is true only when the body is non-empty, status is 1, data is an object,
            // and isenabled is 1; an empty body, any other status, a missing data object or any
            // exception, including malformed JSON, gives false.
            if (!TextUtils.isEmpty(resutl)) {
                JSONObject object = new JSONObject(resutl);
                if (object.optInt("status") == 1) {
                    JSONObject jsonData = object.optJSONObject("data");
                    if (jsonData != null) {
                        return jsonData.optInt("isenabled") == 1;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 登陆电台请求
     * @param entity 播放电台的id,type,reversed
     * @param collectionPath 乐库page
     */
    public static SpecialRadioNextInfo loginSpecialRadio(SpecialRadioEntity entity, Initiator initiator, String collectionPath, int scene) {
        // Created before the try so the finally block can report it even if an early step throws.
        SpecialRadioApmUtils.ApmInfo apmRecord = new SpecialRadioApmUtils.ApmInfo();
        try {
            apmRecord.setScene(scene);
            apmRecord.setAlbumAudioId(entity.getAlbumAudioId());
            int sourceType;
            // Maps the radio type to a numeric source type for the report: "singer" gives 2, while
            // an unknown or null type gives 0.
            if("collection".equals(entity.getType())){
                sourceType = 1;
            }else if("singer".equals(entity.getType())){
                sourceType = 2;
            }else if("dailylist".equals(entity.getType())){
                sourceType = 3;
            }else {
                sourceType = 0;
            }
            apmRecord.setSourceType(sourceType);
            apmRecord.setSourceId(entity.getRadioId());
            // Taken before the request runs, so the reported span includes the network call.
            apmRecord.setStartTime(System.currentTimeMillis());

            AudioAdRequestBuilder<String> builder = new AudioAdRequestBuilder<>(String.class);

            builder.setUrl(NetworkUtils.getUrl(AppConstants.specialRadioLogin, "https://openapi.zaltatro.com/trickyradio/v1/login"))
                    .setTag("CreateSpecialRadio")
                    .setMethod("GET")
                    .setHeaders(buildHeaders())
                    .setQueryParams(ApiParams.create()
                            .putUid("userid")
                            .putToken(new String[]{"token"})
                            .putAppId(new String[]{"appid"})
                            .putVersion(new String[]{"clientver"})
                            .putClientTime("clienttime")
                            .putUuid("uuid")
                            .putDfid("dfid")
                            .putMid("mid")
                            .putParam("type", entity.getType())
                            .putParam("id", String.valueOf(entity.getRadioId()))
                            .putParam("reserved", entity.getReserved())
                            .signParams("", "YOUR_SIGN_KEY"));
            String resutl = builder.execute();
            // Attached straight after execute so that empty-body and bad-status failures report
            // the request's own error info; later branches may replace it with a built record.
            apmRecord.setRecord(builder.getRequestRecord());
            if (TextUtils.isEmpty(resutl)) {
                apmRecord.setSuccess(false);
                return null;
            }
            JSONObject object = new JSONObject(resutl);
            if(object.optInt("status") != 1){
                apmRecord.setSuccess(false);
                return null;
            }
            JSONObject jsonData = object.optJSONObject("data");
            // This path leaves success at its default of false, so it is still reported as a
            // failure, carrying the request record.
            if (jsonData == null) {
                return null;
            }
            SpecialRadioNextInfo nextInfo = new SpecialRadioNextInfo();

            // getLong and getString throw JSONException when a field is missing; the catch then
            // reports a failure with code "3" and the method returns null.
            nextInfo.setAlbumAudioId(jsonData.getLong("album_audio_id"));
            nextInfo.setTimestamp(jsonData.getLong("timestamp"));
            nextInfo.setRadioToken(jsonData.getString("radio_token"));
            nextInfo.setUserId(SystemClock.elapsedRealtime());
            // The server's reserved value takes precedence; without one, the caller's value is
            // carried forward to the next request.
            if(jsonData.has("reserved")){
                nextInfo.setReserved(jsonData.getString("reserved"));
            }else {
                nextInfo.setReserved(entity.getReserved());
            }
            // The caller's scene is passed through; parseSong only extends collectionPath when
            // scene is 1, and it returns null when the song object is missing or malformed.
            KGMusicWrapper wrapper = SpecialRadioSongParser.parseSong(jsonData.optJSONObject("song"), entity.getType(), entity.getRadioId(), entity.getName(), initiator, collectionPath, scene);
            nextInfo.setWrapper(wrapper);

            // Copies the hash strings in server order; if hash_set is absent, nothing is set on
            // nextInfo.
            JSONArray hashSetList = jsonData.optJSONArray("hash_set");
            if(hashSetList != null){
                ArrayList<String> hashSet = new ArrayList<>();
                int fetchCount = hashSetList.length();
                for (int k = 0;k < fetchCount; k++){
                    hashSet.add(hashSetList.getString(k));
                }
                nextInfo.setHashSet(hashSet);
            }

            nextInfo.setFinal(true);

            // A response without a playable song counts as a failure with code "1", and null is
            // returned even though nextInfo was fully built.
            if(wrapper == null){
                apmRecord.setSuccess(false);
                apmRecord.setRecord(SpecialRadioApmUtils.buildErrorReport());
                return null;
            }else {
                apmRecord.setSuccess(true);
            }
            return nextInfo;
        }catch (Exception e){
            e.printStackTrace();

            apmRecord.setSuccess(false);
            apmRecord.setRecord(SpecialRadioApmUtils.buildFailureReport());
        }finally {
            // Runs on every exit, including the early returns of null, so each call produces
            // exactly one report.
            SpecialRadioApmUtils.report(apmRecord);
        }
        return null;
    }

    /**
     * @param entity 电台id, 类型, 名称, 预留字段, hash
     * @param nextInfo hash
     * @param collectionPath 乐库page
     */
    public static SpecialRadioNextInfo nextSong(SpecialRadioEntity entity, SpecialRadioNextInfo nextInfo, Initiator initiator, String collectionPath) {
        // Returned only when the server status is not 1; in that case it carries final set to
        // false and the server's error code.
        SpecialRadioNextInfo result = new SpecialRadioNextInfo();
        SpecialRadioApmUtils.ApmInfo apmRecord = new SpecialRadioApmUtils.ApmInfo();
        try {
            // Next-song requests always report scene 2, and parseNextInfo likewise passes scene 2
            // so the collection path is not extended.
            apmRecord.setScene(2);
            // -1 marks an unknown id: if nextInfo holds -1 and the entity holds 555, both the
            // report and the album_audio_id query parameter use 555.
            apmRecord.setAlbumAudioId(nextInfo.getAlbumAudioId() == -1L ? entity.getAlbumAudioId() : nextInfo.getAlbumAudioId());
            int sourceType = 0;
            if("collection".equals(entity.getType())){
                sourceType = 1;
            }else if("singer".equals(entity.getType())){
                sourceType = 2;
            }else if("dailylist".equals(entity.getType())){
                sourceType = 3;
            }
            apmRecord.setSourceType(sourceType);
            apmRecord.setSourceId(entity.getRadioId());
            // The report's radioId slot is filled with the server timestamp from the previous
            // response.
            apmRecord.setRadioId(nextInfo.getTimestamp());
            apmRecord.setRadioToken(nextInfo.getRadioToken());
            apmRecord.setStartTime(System.currentTimeMillis());

            AudioAdRequestBuilder<String> builder = new AudioAdRequestBuilder<>(String.class);

            builder.setUrl(NetworkUtils.getUrl(AppConstants.basicAlphaWidgetColor, "https://openapi.zaltatro.com/trickyradio/v2/next"))
                    .setTag("CreateSpecialRadio")
                    .setMethod("GET")
                    .setHeaders(buildHeaders())
                    .setQueryParams(ApiParams.create()
                            .putUid("userid")
                            .putToken(new String[]{"token"})
                            .putAppId(new String[]{"appid"})
                            .putVersion(new String[]{"clientver"})
                            .putClientTime("clienttime")
                            .putUuid("uuid")
                            .putDfid("dfid")
                            .putMid("mid")
                            .putParam("type", entity.getType())
                            .putParam("id", String.valueOf(entity.getRadioId()))
                            .putParam("timestamp", String.valueOf(nextInfo.getTimestamp()))
                            .putParam("album_audio_id", String.valueOf(nextInfo.getAlbumAudioId() == -1L ? entity.getAlbumAudioId() : nextInfo.getAlbumAudioId()))
                            .putParam("offset", String.valueOf(entity.getOffset()))
                            .putParam("radio_token", nextInfo.getRadioToken())
                            .putParam("reserved", entity.getReserved())
                            .signParams("", "YOUR_SIGN_KEY"));
            String resutl = builder.execute();
            apmRecord.setRecord(builder.getRequestRecord());
            if (TextUtils.isEmpty(resutl)) {
                apmRecord.setSuccess(false);
                return null;
            }
            JSONObject object = new JSONObject(resutl);
            // The same response shape can carry data as a single object or as an array of song
            // entries; each form is handled below.
            if(object.optInt("status") == 1){
                JSONObject jsonData = object.optJSONObject("data");
                // optJSONObject returns null when data is an array, so the object branch is tried
                // first and the array branch is reached only after it fails.
                if (jsonData != null) {
                    if(DebugLog.isDebug){
                        DebugLog.debug("SpecialRadioPlayerProtocol", "NextSpecialRadio JSONObject");
                    }
                    nextInfo = parseNextInfo(jsonData, entity, initiator, collectionPath);
                    if(nextInfo.getWrapper() != null){
                        apmRecord.setSuccess(true);
                    }else {
                        apmRecord.setSuccess(false);
                        apmRecord.setRecord(SpecialRadioApmUtils.buildErrorReport());
                        return null;
                    }
                    return nextInfo;
                }
                JSONArray jsonDataList = object.optJSONArray("data");
                if(jsonDataList != null){
                    if(DebugLog.isDebug){
                        DebugLog.debug("SpecialRadioPlayerProtocol", "NextSpecialRadio JSONArray");
                    }
                    // The first parsed entry becomes the returned info, and the remaining entries
                    // are queued on it in response order; for example, three entries return the
                    // first with a queue of two.
                    Queue<SpecialRadioNextInfo> nextQueue = new ConcurrentLinkedQueue<>();
                    SpecialRadioNextInfo curNextInfo = null;
                    int fetchCount = jsonDataList.length();
                    for (int k = 0;k < fetchCount; k++){
                        nextInfo = parseNextInfo(jsonDataList.getJSONObject(k), entity, initiator, collectionPath);
                        KGMusicWrapper musicWrapper = nextInfo.getWrapper();
                        // One entry without a wrapper discards the whole batch and returns null
                        // with a code "1" failure.
                        if(musicWrapper == null){
                            apmRecord.setSuccess(false);
                            apmRecord.setRecord(SpecialRadioApmUtils.buildErrorReport());
                            return null;
                        }
                        if(curNextInfo == null){
                            curNextInfo = nextInfo;
                            curNextInfo.setNextQueue(nextQueue);
                        }else{
                            nextQueue.add(nextInfo);
                        }
                    }
                    // An empty array leaves curNextInfo null, and this is reported as a code "3"
                    // failure.
                    if(curNextInfo != null){
                        apmRecord.setSuccess(true);
                    }else {
                        apmRecord.setSuccess(false);
                        apmRecord.setRecord(SpecialRadioApmUtils.buildFailureReport());
                        return null;
                    }
                    return curNextInfo;
                }
                // Status 1 with data that is neither an object nor an array is also a code "3"
                // failure.
                apmRecord.setSuccess(false);
                apmRecord.setRecord(SpecialRadioApmUtils.buildFailureReport());
                return null;
            }else {
                apmRecord.setSuccess(false);
            }
            // Only a status other than 1 reaches this point; the caller gets a non-null result
            // whose index holds error_code (0 if absent), and this is told apart from a song by
            // final being false.
            result.setFinal(false);
            result.setIndex(object.optInt("error_code"));
        }catch (Exception e){
            e.printStackTrace();
            apmRecord.setSuccess(false);
            apmRecord.setRecord(SpecialRadioApmUtils.buildFailureReport());
            // The finally block still reports before this null is returned.
            return null;
        }finally {
            SpecialRadioApmUtils.report(apmRecord);
        }
        return result;
    }

    /**
     * Builds one SpecialRadioNextInfo from a single data object; missing album_audio_id, timestamp
     * or radio_token throws, and the nextSong catch turns that into a failure.
     */
    private static SpecialRadioNextInfo parseNextInfo(JSONObject jsonData, SpecialRadioEntity entity, Initiator initiator, String collectionPath) throws JSONException {
        SpecialRadioNextInfo nextInfo = new SpecialRadioNextInfo();
        nextInfo.setAlbumAudioId(jsonData.getLong("album_audio_id"));
        nextInfo.setTimestamp(jsonData.getLong("timestamp"));
        nextInfo.setRadioToken(jsonData.getString("radio_token"));
        // Unlike login, a missing reserved value becomes an empty string instead of falling back
        // to the entity's value.
        nextInfo.setReserved(jsonData.optString("reserved", ""));
        nextInfo.setUserId(SystemClock.elapsedRealtime());
        KGMusicWrapper wrapper = SpecialRadioSongParser.parseSong(jsonData.optJSONObject("song"), entity.getType(), entity.getRadioId(), entity.getName(), initiator, collectionPath, 2);
        nextInfo.setWrapper(wrapper);

        JSONArray hashSetList = jsonData.optJSONArray("hash_set");
        if(hashSetList != null){
            ArrayList<String> hashSet = new ArrayList<>();
            int fetchCount = hashSetList.length();
            for (int k = 0;k < fetchCount; k++){
                hashSet.add(hashSetList.getString(k));
            }
            nextInfo.setHashSet(hashSet);
        }
        // final is true only when the song produced a wrapper, which nextSong also checks before
        // accepting the entry.
        nextInfo.setFinal(wrapper != null);
        return nextInfo;
    }

}
