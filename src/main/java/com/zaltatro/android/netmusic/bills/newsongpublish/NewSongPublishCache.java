package com.zaltatro.android.netmusic.bills.newsongpublish;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The new songs last shown to a user, kept on disk so that a page shows them before the network
 * answers. Each kind of list (0 the new-song tab, 1 the recommendation feed's new songs) has its
 * own entry.
 */
public class NewSongPublishCache {
    private static final String KEY_PREFIX = "newSongPublish";

    private final long userId;
    private final String key;

    public NewSongPublishCache(long userId, int kind) {
        this.userId = userId;
        this.key = KEY_PREFIX + kind;
    }

    /** Keeps the songs in place of those kept before; false when they could not be written. */
    public boolean saveSongs(List<KGSong> songs) {
        JSONArray array = new JSONArray();
        try {
            if (songs != null) {
                for (KGSong song : songs) {
                    if (song == null) {
                        continue;
                    }
                    JSONObject json = DailyBillsParser.toJson(song);
                    json.put("source", song.getSource());
                    array.put(json);
                }
            }
        } catch (JSONException e) {
            DebugLog.e(e);
            return false;
        }
        FlowCache.saveCacheForUser(key, array.toString(), userId);
        return true;
    }

    public void save(List<KGSong> songs) {
        saveSongs(songs);
    }

    /** The songs kept for the user, or null when none are kept or they cannot be read. */
    public ArrayList<KGSong> load() {
        String cache = FlowCache.loadCacheForUser(key, userId);
        if (cache == null || cache.length() == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(cache);
            ArrayList<KGSong> songs = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                KGSong song = DailyBillsParser.parseSong(json, true, null);
                song.setSource(json.optString("source"));
                songs.add(song);
            }
            return songs;
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public List<KGSong> getSongs() {
        return load();
    }
}
