package com.zaltatro.android.netmusic.musicstore.protocol;

import com.zaltatro.android.netmusic.musicstore.AlbumListEntity;
import com.zaltatro.android.netmusic.musicstore.AlbumListEntity.AlbumItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the music store's hot albums a page at a time (pages count from 1):
 * {"status":1,"data":{"total":..,"imgurl":..,"info":[{"albumid","albumname","singerid",
 * "singername","intro","imgurl","publishtime"}]}}. Blocking: call it off the main thread. After a
 * load it also tells the list's header image and how many albums there are in all.
 */
public class AlbumDataLoader {
    public static final ConfigKey HOT_ALBUM_URL = new ConfigKey("musicstore.hot_album_url");
    private static final String DEFAULT_URL = "http://musicstore.service.example/v1/hot_albums";

    private final OkHttpClient client = new OkHttpClient();
    private final AlbumListEntity entity = new AlbumListEntity();

    /** The page's albums; null when the request or its answer failed. */
    public ArrayList<AlbumItem> loadPage(int page, int pageSize) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigUrl(HOT_ALBUM_URL, DEFAULT_URL));
        if (base == null) {
            return null;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("pagesize", String.valueOf(pageSize))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return parse(response.body().string());
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    private ArrayList<AlbumItem> parse(String text) throws JSONException {
        JSONObject root = new JSONObject(text);
        entity.status = root.optInt("status");
        JSONObject data = root.optJSONObject("data");
        if (entity.status != 1 || data == null) {
            return null;
        }
        entity.total = data.optInt("total");
        entity.imageUrl = data.optString("imgurl");
        ArrayList<AlbumItem> albums = new ArrayList<>();
        JSONArray info = data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.optJSONObject(i);
            if (item == null) {
                continue;
            }
            AlbumItem album = new AlbumItem();
            album.albumId = item.optInt("albumid");
            album.albumName = item.optString("albumname");
            album.singerId = item.optInt("singerid");
            album.singerName = item.optString("singername");
            album.description = item.optString("intro");
            album.imageUrl = item.optString("imgurl");
            album.publishTime = item.optString("publishtime");
            albums.add(album);
        }
        entity.albums = albums;
        return albums;
    }

    /** The list's header image from the last load; null before one succeeded. */
    public String getImageUrl() {
        return entity.imageUrl;
    }

    /** How many albums the list has in all, from the last load; 0 before one succeeded. */
    public int getTotalCount() {
        return entity.total;
    }
}
