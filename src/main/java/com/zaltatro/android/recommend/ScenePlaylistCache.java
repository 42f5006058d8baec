package com.zaltatro.android.recommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme playlists kept on the device, so the random pick has something to choose from before
 * the list comes from the server. Saved as a JSON array of {@link ScenePlaylist#toJson()}; the
 * rank is not saved, so loaded entries start at rank 0.
 */
public class ScenePlaylistCache {
    private static final String PREFS = "scene_playlist_cache";
    private static final String KEY_PLAYLISTS = "scene_playlists";

    private static volatile ScenePlaylistCache instance;

    public static ScenePlaylistCache getInstance() {
        if (instance == null) {
            synchronized (ScenePlaylistCache.class) {
                if (instance == null) {
                    instance = new ScenePlaylistCache();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void saveScenePlaylists(List<ScenePlaylist> playlists) {
        JSONArray array = new JSONArray();
        if (playlists != null) {
            for (ScenePlaylist playlist : playlists) {
                if (playlist != null) {
                    array.put(playlist.toJson());
                }
            }
        }
        prefs().edit().putString(KEY_PLAYLISTS, array.toString()).apply();
    }

    /** The saved list, empty when nothing was saved or the saved text does not parse. */
    public synchronized List<ScenePlaylist> loadScenePlaylists() {
        List<ScenePlaylist> result = new ArrayList<>();
        String json = prefs().getString(KEY_PLAYLISTS, null);
        if (json == null || json.length() == 0) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ScenePlaylist playlist = ScenePlaylist.fromLocalJson(array.optJSONObject(i));
                if (playlist != null) {
                    result.add(playlist);
                }
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return result;
    }
}
