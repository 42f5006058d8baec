package com.zaltatro.framework.database.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The links already offered from the clipboard for song recognition, so that each is offered once.
 * Kept in the app's private preferences.
 */
public class LinkHistoryStore {
    private static final String PREFS = "link_identify_history";
    private static final String KEY_LINKS = "links";

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized boolean isSaved(String url) {
        return url != null && prefs().getStringSet(KEY_LINKS, new HashSet<String>()).contains(url);
    }

    public static synchronized void save(String url) {
        if (url == null) {
            return;
        }
        Set<String> links = new HashSet<String>(prefs().getStringSet(KEY_LINKS, new HashSet<String>()));
        if (links.add(url)) {
            prefs().edit().putStringSet(KEY_LINKS, links).apply();
        }
    }
}
