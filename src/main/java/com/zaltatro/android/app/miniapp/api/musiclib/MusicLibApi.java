/*
 * Handles music-library calls from a mini app. invoke checks the caller's JSON, builds a message
 * with a numeric code (90001 to 90011) and the request fields, and sends it through
 * MiniAppMessageSender, whose callback hands the response back to the IJSCallback. Busy flags in
 * hasResponseMap are shared by all calls on one instance and allow one outstanding request per
 * event, except searchSource: a flag is set false before sending and back to true once the
 * response handler has run. Song lists and playlist-song lists go through
 * MiniAppUtil.handleMusicResponse, and the other events go through doCallback, which reads the
 * result from the message Bundle.
 */
package com.zaltatro.android.app.miniapp.api.musiclib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.api.media.CollectApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;
import rx.Observable;

/**
 * Must be built with a Context, which goes to BaseApi. Busy flags live per instance, so two
 * instances never block each other.
 */
public class MusicLibApi extends BaseApi {

    /**
     * Event names accepted by invoke and returned by apis(). All but KEY_search_source also start
     * as entries in hasResponseMap.
     */
    private static final String KEY_get_music_detail = "getSongs";
    private static final String KEY_get_music_sheet_list = "getPlayListSongs";
    private static final String KEY_get_music_sheet_detail = "getPlayListsDetail";
    private static final String KEY_get_album_music_list = "getAlbumSongs";
    private static final String KEY_get_album_detail = "getAlbumsDetail";
    private static final String KEY_get_mv_detail = "getMVsDetail";
    private static final String KEY_get_audiobook_detail = "getAudioBookDetail";
    private static final String KEY_get_audiobook_songs = "getAudioBookSongs";
    private static final String KEY_search_source = "searchSource";
    private static final String KEY_GET_BPM = "getBPM";

    // false while a request for the key is still waiting for its response
    private Map<String, Boolean> hasResponseMap;

    /**
     * Field names that invoke mostly reads from the caller's JSON and then reuses as keys on the
     * outgoing message.
     */
    public static final String PARAMS_album_audio_id = "album_audio_ids";

    public static final String PARAMS_album_id = "album_id";

    public static final String PARAMS_global_collection_id = "global_collection_id";

    public static final String PARAMS_global_collection_ids = "global_collection_ids";

    public static final String PARAMS_mv_id = "mv_id";

    public static final String PARAMS_mv_ids = "mv_ids";

    public static final String PARAMS_hash = "hash";

    public static final String PARAMS_audio_id = "album_audio_id";

    public static final String PARAMS_album_ids = "album_ids";

    public static final String PARAMS_type = "type";

    public static final String PARAMS_keyword = "keyword";

    public static final String PARAMS_field_type = "field_type";

    public static final String PARAMS_page = "page";

    public static final String PARAMS_page_size = "pagesize";

    public MusicLibApi(Context context) {
        super(context);
        // Fills the busy map so that every throttled event starts as ready. A missing key would
        // also read as ready, through getResponseMapByKey's default.
        initResponseMap();

    }

    private void initResponseMap() {
        // Every entry starts true, meaning no request is pending. searchSource is left out, so it
        // is never throttled.
        hasResponseMap = new HashMap<>();
        hasResponseMap.put(KEY_get_music_detail, true);
        hasResponseMap.put(KEY_get_music_sheet_list, true);
        hasResponseMap.put(KEY_get_music_sheet_detail, true);
        hasResponseMap.put(KEY_get_album_detail, true);
        hasResponseMap.put(KEY_get_album_music_list, true);
        hasResponseMap.put(KEY_get_mv_detail, true);
        hasResponseMap.put(KEY_get_audiobook_detail, true);
        hasResponseMap.put(KEY_get_audiobook_songs, true);
        hasResponseMap.put(KEY_GET_BPM, true);
    }

    /**
     * Returns the stored flag, or true for a key with no entry. This default is how searchSource
     * and unknown events always pass the busy check in invoke.
     */
    private boolean getResponseMapByKey(String key) {
        Boolean hasResponse = hasResponseMap.get(key);
        if (hasResponse != null) {
            return hasResponse;
        }
        return true;
    }

    /**
     * Called with false just before a message is sent and with true from inside its response
     * handler. Nothing else resets a flag, so an event stays blocked until its handler runs.
     */
    private void setResponseMapByKey(String key, boolean value) {
        hasResponseMap.put(key, value);
    }

    /**
     * Lists the events this class answers, and each one has a case in invoke.
     */
    @Override
    public String[] apis() {
        return new String[]{
                KEY_get_music_detail,
                KEY_get_music_sheet_list,
                KEY_get_music_sheet_detail,
                KEY_get_album_detail,
                KEY_get_album_music_list,
                KEY_get_mv_detail,
                KEY_search_source,
                KEY_get_audiobook_detail,
                KEY_get_audiobook_songs,
                KEY_GET_BPM
        };
    }

    /**
     * Joins every element with commas and no spaces, using each element's string form: [101, 102,
     * 103] gives "101,102,103", and an empty array gives an empty string. If reading an element
     * throws JSONException, the partial result is dropped and an empty string is returned. invoke
     * checks for null before calling it.
     */
    public static String parseJSONArrayToString(JSONArray array) {
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                builder.append(array.get(i));
                // No comma follows the last element.
                if (i != array.length() - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Splits the array into comma-separated chunks of at most 50 entries each.
    public static ArrayList<String> parseJSONArrayToArray(JSONArray array) {
        // For 120 ids, a chunk closes at i = 49, at i = 99 and at the last index 119, giving three
        // strings of 50, 50 and 20 ids. Exactly 50 ids give one string, since i = 49 meets both
        // tests, and an empty array gives an empty list.
        ArrayList<String> list = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                builder.append(array.get(i));
                // A comma is added only when the chunk continues, so no string ends with a comma,
                // and a fresh builder starts the next chunk.
                if ((i + 1) % 50 == 0 || i == array.length() -1) {
                    list.add(builder.toString());
                    builder = new StringBuilder();
                }else {
                    builder.append(",");
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.trace("kg_miniapp", "parseJSONArrayToArray " + list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Checks run in this order: null data, then the busy flag, then per-event field checks, so a
     * rejected call never changes a flag. Each failure path reports through callback.onFail and
     * returns without sending anything.
     */
    @Override
    public void invoke(final String event, JSONObject data, final IJSCallback callback) {
        if (DebugLog.isDebug) DebugLog.log("kg_miniapp", "MusicLibApi invoke: event " + event);

        // Fails with 40102 before anything else, so the busy check below is never reached for null
        // data.
        if (data == null) {
            callback.onFail(40102);
            return;
        }

        // Rejects a second call for the same event with code 40100 while the first call still
        // waits for its response.
        if (!getResponseMapByKey(event)) {
            callback.onFail("请求返回中..", 40100);
            return;
        }

        switch (event) {
            case KEY_get_music_detail:
                // A missing or non-array field gives null from optJSONArray and is rejected here.
                JSONArray album_audio_id = data.optJSONArray(PARAMS_album_audio_id);
                if (album_audio_id == null) {
                    callback.onFail(40102);
                    return;
                }
                // The event is marked busy only after validation, just before sending.
                setResponseMapByKey(event, false);
                // The ids go out as a list of comma-joined chunks of up to 50 (see
                // parseJSONArrayToArray) rather than as one string, together with field_type
                // "simplified".
                MiniAppMessageSender.send(
                        MessageBuilder.create(90001).put(PARAMS_album_audio_id, parseJSONArrayToArray(album_audio_id))
                                .put(PARAMS_field_type, "simplified")
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        // Unlike most cases, this one uses
                                        // MiniAppUtil.handleMusicResponse with code 90001 instead
                                        // of doCallback. Its success string is parsed into a
                                        // JSONObject, and on a parse error an empty object is
                                        // passed on as success.
                                        MiniAppUtil.handleMusicResponse(90001, message, new CollectApi.ResultCallback() {
                                            @Override
                                            public void onSuccess(String data) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject = new JSONObject(data);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                callbackSuccessJsonObj(jsonObject, callback);
                                                // The flag is reset after the result is delivered,
                                                // on success and on failure alike.
                                                setResponseMapByKey(event, true);
                                            }

                                            @Override
                                            public void onFail(String fail_msg) {
                                                if (callback != null) {
                                                    callback.onFail(fail_msg, 40100);
                                                }
                                                setResponseMapByKey(event, true);
                                            }
                                        });
                                        return true;
                                    }
                                }).build()
                );
                break;
            case KEY_get_music_sheet_list:
                // No check here: a missing id becomes an empty string from optString and is still
                // sent.
                String global_collection_id = data.optString(PARAMS_global_collection_id);
                setResponseMapByKey(event, false);
                MiniAppMessageSender.send(
                        MessageBuilder.create(90002).put(PARAMS_global_collection_id, global_collection_id)
                                .put(PARAMS_field_type, "simplified")
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        MiniAppUtil.handleMusicResponse(90002, message, new CollectApi.ResultCallback() {
                                            @Override
                                            public void onSuccess(String data) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject = new JSONObject(data);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                callbackSuccessJsonObj(jsonObject, callback);
                                                setResponseMapByKey(event, true);
                                            }

                                            @Override
                                            public void onFail(String fail_msg) {
                                                if (callback != null) {
                                                    callback.onFail(fail_msg, 40100);
                                                }
                                                setResponseMapByKey(event, true);
                                            }
                                        });
                                        return true;
                                    }
                                }).build()
                );
                break;
            case KEY_get_music_sheet_detail:
                // A missing array fails with 1003 here, while the song and audiobook cases use
                // 40102.
                JSONArray global_collection_ids = data.optJSONArray(PARAMS_global_collection_ids);
                if (global_collection_ids == null) {
                    callback.onFail(1003);
                    return;
                }
                setResponseMapByKey(event, false);
                // The ids are sent as one comma-joined string, with no 50-item chunking.
                MiniAppMessageSender.send(
                        MessageBuilder.create(90003).put(PARAMS_global_collection_ids, parseJSONArrayToString(global_collection_ids))
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        // doCallback runs synchronously, so the result reaches the
                                        // callback before the flag is cleared.
                                        doCallback(message, callback);
                                        setResponseMapByKey(event, true);
                                        return true;
                                    }
                                }).build()
                );
                break;

            case KEY_get_album_detail:
                JSONArray album_ids = data.optJSONArray(PARAMS_album_ids);
                if (album_ids == null) {
                    callback.onFail(1003);
                    return;
                }
                setResponseMapByKey(event, false);
                MiniAppMessageSender.send(
                        MessageBuilder.create(90004).put(PARAMS_album_ids, parseJSONArrayToString(album_ids))
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        doCallback(message, callback);
                                        setResponseMapByKey(event, true);
                                        return true;
                                    }
                                }).build()
                );
                break;

            case KEY_get_album_music_list:
                // As in the playlist-song case, an absent album id is sent as an empty string, but
                // the response goes through doCallback rather than handleMusicResponse.
                String album_id = data.optString(PARAMS_album_id);
                setResponseMapByKey(event, false);
                MiniAppMessageSender.send(
                        MessageBuilder.create(90005).put(PARAMS_album_id, album_id)
                                .put(PARAMS_field_type, "simplified")
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        doCallback(message, callback);
                                        setResponseMapByKey(event, true);
                                        return true;
                                    }
                                }).build()
                );
                break;

            case KEY_get_mv_detail:
                JSONArray mv_ids = data.optJSONArray(PARAMS_mv_ids);
                if (mv_ids == null) {
                    callback.onFail(1003);
                    return;
                }
                setResponseMapByKey(event, false);
                // MV ids are joined into one string and, unlike the album and playlist detail
                // cases, carry field_type "simplified".
                MiniAppMessageSender.send(
                        MessageBuilder.create(90006).put(PARAMS_mv_ids, parseJSONArrayToString(mv_ids))
                                .put(PARAMS_field_type, "simplified")
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        doCallback(message, callback);
                                        setResponseMapByKey(event, true);
                                        return true;
                                    }
                                }).build()
                );
                break;
            case KEY_search_source:
                // Defaults are type 0, page 1 and page size 20. The page size is read from
                // "pageSize" in the input but sent under "pagesize".
                int type = data.optInt(PARAMS_type, 0);
                String keyword = data.optString(PARAMS_keyword);
                int page = data.optInt(PARAMS_page, 1);
                int pageSize = data.optInt("pageSize", 20);
                if (TextUtils.isEmpty(keyword)) {
                    callback.onFail("keyword error", 40102);
                    return;
                }
                // A page size of 50 is still allowed, while 51 is refused with 40102.
                if (pageSize > 50) {
                    callback.onFail("pageSize > 50 too large", 40102);
                    return;
                }
                // Search never touches the busy map, so overlapping searches all go out and each
                // gets its own callback.
                MiniAppMessageSender.send(
                        MessageBuilder.create(90008)
                                .put(PARAMS_type, type)
                                .put(PARAMS_keyword, keyword)
                                .put(PARAMS_page, page)
                                .put(PARAMS_page_size, pageSize)
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        doCallback(message, callback);
                                        return true;
                                    }
                                }).build()
                );
                break;

            case KEY_get_audiobook_detail:
                // Audiobook ids are read from the same album_ids field as album details, but here
                // a missing array fails with 40102.
                JSONArray ids = data.optJSONArray(PARAMS_album_ids);
                if (ids == null) {
                    callback.onFail(40102);
                    return;
                }
                setResponseMapByKey(event, false);
                MiniAppMessageSender.send(
                        MessageBuilder.create(90009).put(PARAMS_album_ids, parseJSONArrayToString(ids))
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        doCallback(message, callback);
                                        setResponseMapByKey(event, true);
                                        return true;
                                    }
                                }).build()
                );
                break;

            case KEY_get_audiobook_songs:
                // The audiobook id comes from the album_id field, and an empty or missing one is
                // refused with 40102 before the flag is set.
                String audiobook_id = data.optString(PARAMS_album_id);
                if (TextUtils.isEmpty(audiobook_id)) {
                    callback.onFail("有声书 id 错误", 40102);
                    return;
                }
                int _page = data.optInt(PARAMS_page, 1);
                // Here the page size is read from "pagesize", with a default of 20 and no upper
                // limit.
                int _pagesize = data.optInt(PARAMS_page_size, 20);
                setResponseMapByKey(event, false);
                MiniAppMessageSender.send(
                        MessageBuilder.create(90010).put(PARAMS_album_id, audiobook_id)
                                .put(PARAMS_page, _page)
                                .put(PARAMS_page_size, _pagesize)
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        doCallback(message, callback);
                                        setResponseMapByKey(event, true);
                                        return true;
                                    }
                                }).build()
                );
                break;

            case KEY_GET_BPM:
                // Reads the singular album_audio_id field, not the album_audio_ids array used by
                // getSongs.
                String audio_id = data.optString(PARAMS_audio_id);
                if (TextUtils.isEmpty(audio_id)) {
                    callback.onFail(40102);
                    return;
                }
                setResponseMapByKey(event, false);
                MiniAppMessageSender.send(
                        MessageBuilder.create(90011).put(PARAMS_audio_id, audio_id)
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        doCallback(message, callback);
                                        setResponseMapByKey(event, true);
                                        return true;
                                    }
                                }).build()
                );
                break;
            // Unrecognised events send nothing and never call back.
            default:
        }

    }

    /**
     * Turns a response Message into a JS callback: what == 1 counts as success, with the body as
     * JSON text under "response_data". Any other value counts as failure, and the text under
     * "fail_msg" is reported with code 40100. With no scheduler, the Observable runs the map on
     * the calling thread during subscribe(), so the callback has fired by the time doCallback
     * returns. The map returns null because only its side effect is used.
     */
    private void doCallback(Message message, IJSCallback callback) {
        Observable.just(message)
                .map(new Func1<Message, Object>() {
                    @Override
                    public Object call(Message message) {
                        Message msg = message;
                        if (msg.what == 1) {
                            Bundle bundle = msg.getData();
                            String data = bundle.getString("response_data");
                            JSONObject obj = new JSONObject();
                            try {
                                // Bad JSON text is logged, and an empty object is passed on as
                                // success.
                                obj = new JSONObject(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callbackSuccessJsonObj(obj, callback);
                        } else {
                            // Failure is reported only when a callback exists, while success goes
                            // to callbackSuccessJsonObj either way.
                            if (callback != null) {
                                String fail_msg = msg.getData().getString("fail_msg");
                                callback.onFail(fail_msg, 40100);
                            }
                        }
                        return null;
                    }
                }).subscribe();
    }
}
