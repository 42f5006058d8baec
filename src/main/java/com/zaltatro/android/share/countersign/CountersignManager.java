package com.zaltatro.android.share.countersign;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.share.countersign.entity.CountersignRequest;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.EncodeUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Gets share codes from the share service (setting countersign_create_url): the code that, typed
 * into search, opens what was shared. Synchronous: call it off the main thread.
 */
public class CountersignManager {
    private static final ConfigKey CREATE_URL = new ConfigKey("countersign_create_url");
    private static final CountersignManager INSTANCE = new CountersignManager();

    public static CountersignManager getInstance() {
        return INSTANCE;
    }

    private CountersignManager() {
    }

    /** The code for what request describes; a result without a code when the service gave none. */
    public CountersignResult request(CountersignRequest request) {
        HashMap<String, Object> params = new LinkedHashMap<>();
        params.put("type", request.getType());
        params.put("source", request.getSource());
        params.put("data", new Gson().toJson(request.getData()));
        params.put("sign_key", request.getSignKey() == null ? "" : request.getSignKey());
        params.put("userid", UserPrefs.getValidUserId());
        if (!TextUtils.isEmpty(request.getKey())) {
            params.put("key", request.getKey());
        }
        if (!TextUtils.isEmpty(request.getName())) {
            params.put("name", request.getName());
        }
        PanelConfigRequest call = new PanelConfigRequest(params, "POST", CREATE_URL);
        try {
            NetworkManager.getInstance().execute(call, call);
            JSONObject root = new JSONObject(call.getResponse());
            JSONObject data = root.optInt("status") == 1 ? root.optJSONObject("data") : null;
            if (data != null) {
                return new CountersignResult(data.optString("code", null), data.optString("share_url", null),
                        data.optString("request_id", null));
            }
        } catch (Exception e) {
            // no answer, or one that could not be read: no code
        }
        return new CountersignResult(null, null, null);
    }

    /**
     * The share page's long link with the title of what is shared added (as cs_title), so the page
     * and the code made from it name it.
     */
    public static String sign(String url, String title) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "cs_title=" + EncodeUtils.urlEncode(title);
    }

    /** Hears the songs that loadSongs brought: the key the load was asked under, and the songs; null when the load failed. */
    public interface SongListCallback {
        void onSongsLoaded(String key, java.util.ArrayList<com.zaltatro.android.common.entity.KGMusic> songs);
    }

    /**
     * Loads the songs of what a shared item names, to play them: type 0 the playlist id of user
     * userId, type 1 the album id. The load runs on a worker; callback hears the songs (counted
     * under sourcePath) on the main thread, with key. globalCollectionId names a playlist that has
     * no number id; such a list can't be loaded by id, and callback hears null.
     */
    public void loadSongs(android.content.Context context, long id, String globalCollectionId, final String key, int type,
                          String sourcePath, long userId, final SongListCallback callback) {
        if (callback == null) {
            return;
        }
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        final com.zaltatro.framework.netmusic.loader.RadioSongLoader[] holder = new com.zaltatro.framework.netmusic.loader.RadioSongLoader[1];
        holder[0] = new com.zaltatro.framework.netmusic.loader.RadioSongLoader(
                (com.zaltatro.common.base.AbsFrameworkFragment) null,
                new com.zaltatro.framework.netmusic.loader.RadioSongLoader.RadioSongLoadListener() {
                    @Override
                    public void onGetSongDataComplete(com.zaltatro.android.common.entity.KGSong[] songs) {
                        java.util.ArrayList<com.zaltatro.android.common.entity.KGMusic> musics = new java.util.ArrayList<>();
                        for (com.zaltatro.android.common.entity.KGSong song : songs) {
                            musics.add(song == null ? null : song.toKGMusic());
                        }
                        deliver(musics);
                    }

                    @Override
                    public void onGetSongDataFailed(com.zaltatro.android.common.entity.KGSong[] songs, long errorId, int code) {
                        deliver(null);
                    }

                    private void deliver(final java.util.ArrayList<com.zaltatro.android.common.entity.KGMusic> musics) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                holder[0].release();
                                callback.onSongsLoaded(key, musics);
                            }
                        });
                    }
                }, sourcePath);
        if (type == 1) {
            holder[0].playAlbum(null, (int) id, null);
        } else if (id > 0) {
            holder[0].playSpecial(null, userId, (int) id, null, globalCollectionId);
        } else {
            holder[0].release();
            callback.onSongsLoaded(key, null);
        }
    }
}
