package com.zaltatro.android.netmusic.ablumstore.protocol;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.android.netmusic.ablumstore.entity.AudioBooksEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

/**
 * The books (long-audio albums) the signed-in user bought, a page at a time (pages count from 1).
 * Blocking; null when the request or its answer failed.
 */
public class AudioBooksProtocol {
    static final ConfigKey KEY_URL = new ConfigKey("ablumstore.bought_books_url");
    static final String DEFAULT_URL = "https://mediastore.musicapp.example/v1/user/bought_books";

    public AudioBooksProtocol(Context context) {
    }

    public AudioBooksEntity request(int page, int pageSize) {
        String text = new PurchasedListRequest(KEY_URL, DEFAULT_URL, "BoughtBooks").fetch(page, pageSize);
        if (text == null) {
            return null;
        }
        try {
            return new Gson().fromJson(text, AudioBooksEntity.class);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
    }
}
