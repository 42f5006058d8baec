package com.zaltatro.android.download.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashSet;
import java.util.Set;

/** The hashes of the MVs whose download was started, kept across starts. */
public class DownloadHistory {
    private static final String PREFS = "mv_download_history";
    private static final String KEY_HASHES = "hashes";

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void add(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        Set<String> hashes = new HashSet<>(prefs().getStringSet(KEY_HASHES, new HashSet<String>()));
        if (hashes.add(hash)) {
            prefs().edit().putStringSet(KEY_HASHES, hashes).apply();
        }
    }

    public static synchronized boolean contains(String hash) {
        return !TextUtils.isEmpty(hash) && prefs().getStringSet(KEY_HASHES, new HashSet<String>()).contains(hash);
    }
}
