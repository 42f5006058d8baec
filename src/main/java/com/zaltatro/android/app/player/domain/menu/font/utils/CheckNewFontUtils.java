package com.zaltatro.android.app.player.domain.menu.font.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The lyric fonts that are new to the user: the font configuration (JSON, a list of fonts with
 * their "id", at the top or under "list" or "data") names the fonts on offer; those the user has
 * not looked at yet are new, and the font list marks them until the user opens them.
 */
public class CheckNewFontUtils {
    private static final String PREFS = "lyric_fonts";
    private static final String KEY_OFFERED = "offered_ids";
    private static final String KEY_READ = "read_ids";

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Takes the fonts on offer from the configuration. */
    public static void check(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        Set<String> offered = new HashSet<>();
        try {
            JSONArray list;
            String text = config.trim();
            if (text.startsWith("[")) {
                list = new JSONArray(text);
            } else {
                JSONObject json = new JSONObject(text);
                list = json.optJSONArray("list");
                if (list == null) {
                    list = json.optJSONArray("data");
                }
            }
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject font = list.optJSONObject(i);
                if (font != null && font.has("id")) {
                    offered.add(String.valueOf(font.optInt("id")));
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs().edit().putStringSet(KEY_OFFERED, offered).apply();
    }

    public static List<Integer> getNewFontIds() {
        SharedPreferences prefs = prefs();
        Set<String> offered = prefs.getStringSet(KEY_OFFERED, new HashSet<String>());
        Set<String> read = prefs.getStringSet(KEY_READ, new HashSet<String>());
        List<Integer> ids = new ArrayList<>();
        for (String id : offered) {
            if (!read.contains(id)) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    public static void markFontAsRead(int fontId) {
        SharedPreferences prefs = prefs();
        Set<String> read = new HashSet<>(prefs.getStringSet(KEY_READ, new HashSet<String>()));
        if (read.add(String.valueOf(fontId))) {
            prefs.edit().putStringSet(KEY_READ, read).apply();
        }
    }
}
