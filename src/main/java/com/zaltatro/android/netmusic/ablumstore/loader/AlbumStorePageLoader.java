package com.zaltatro.android.netmusic.ablumstore.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreAlbumsEntity;
import com.zaltatro.android.netmusic.ablumstore.protocol.PurchasedListRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

/**
 * The digital albums the signed-in user bought, a page at a time (pages count from 0). Blocking;
 * null when the request or its answer failed.
 */
public class AlbumStorePageLoader {
    static final ConfigKey KEY_URL = new ConfigKey("ablumstore.bought_albums_url");
    static final String DEFAULT_URL = "https://mediastore.musicapp.example/v1/user/bought_albums";

    public AlbumStorePageLoader(Context context) {
    }

    public AlbumStoreAlbumsEntity load(Context context, int page, int pageSize) {
        String text = new PurchasedListRequest(KEY_URL, DEFAULT_URL, "BoughtAlbums").fetch(page, pageSize);
        if (text == null) {
            return null;
        }
        try {
            return new Gson().fromJson(text, AlbumStoreAlbumsEntity.class);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
    }
}
