package com.zaltatro.framework.setting.preference;

import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs whose play-history record failed to be written, kept as a JSON array so that the next
 * history write retries them.
 */
public class HistoryCache extends BasePreference {
    static final String KEY_HISTORY = "pending_history";

    private static volatile HistoryCache instance;

    private HistoryCache(String name) {
        super(name);
    }

    public static HistoryCache getInstance() {
        if (instance == null) {
            synchronized (HistoryCache.class) {
                if (instance == null) {
                    instance = new HistoryCache("history_cache");
                }
            }
        }
        return instance;
    }

    public synchronized ArrayList<KGMusicWrapper> getHistory() {
        ArrayList<KGMusicWrapper> list = new ArrayList<KGMusicWrapper>();
        try {
            JSONArray array = new JSONArray(readString(KEY_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(new KGMusicWrapper(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            removeKey(KEY_HISTORY);
        }
        return list;
    }

    /** Replaces the cache; null or empty clears it. */
    public synchronized void setHistory(List<KGMusicWrapper> wrappers) {
        if (wrappers == null || wrappers.isEmpty()) {
            removeKey(KEY_HISTORY);
            return;
        }
        JSONArray array = new JSONArray();
        for (KGMusicWrapper wrapper : wrappers) {
            array.put(wrapper.toJsonObject());
        }
        writeString(KEY_HISTORY, array.toString());
    }

    public synchronized void appendHistory(KGMusicWrapper wrapper) {
        ArrayList<KGMusicWrapper> list = getHistory();
        list.add(wrapper);
        setHistory(list);
    }
}
