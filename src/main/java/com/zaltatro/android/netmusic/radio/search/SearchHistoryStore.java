package com.zaltatro.android.netmusic.radio.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Search keywords kept in the app's preferences under one key as a JSON array, newest first. A
 * keyword searched again moves to the front instead of standing twice.
 */
public class SearchHistoryStore {

    private static final String PREFS_NAME = "search_history";

    private final String key;

    public SearchHistoryStore(String key) {
        this.key = key;
    }

    public synchronized void add(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        List<String> list = read(context);
        list.remove(text);
        list.add(0, text);
        write(context, list);
    }

    public synchronized void remove(Context context, String text) {
        if (context == null) {
            return;
        }
        List<String> list = read(context);
        if (list.remove(text)) {
            write(context, list);
        }
    }

    public synchronized void clear(Context context) {
        if (context == null) {
            return;
        }
        prefs(context).edit().remove(key).apply();
    }

    public synchronized String[] getHistory(Context context) {
        if (context == null) {
            return new String[0];
        }
        List<String> list = read(context);
        return list.toArray(new String[list.size()]);
    }

    public synchronized int size(Context context) {
        return context == null ? 0 : read(context).size();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private List<String> read(Context context) {
        List<String> list = new ArrayList<>();
        String stored = prefs(context).getString(key, null);
        if (TextUtils.isEmpty(stored)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                String item = array.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            // An unreadable value counts as an empty history; the next write replaces it.
        }
        return list;
    }

    private void write(Context context, List<String> list) {
        prefs(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
