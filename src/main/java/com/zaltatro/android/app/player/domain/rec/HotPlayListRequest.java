package com.zaltatro.android.app.player.domain.rec;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The hot playlists that hold a song (by its hash and album audio id), from the address of the
 * config key listen.player.hot_playlist_url; the answer lists them as the playlist lists do
 * ("data": "info", one object a playlist). Synchronous: call execute() off the main thread.
 */
public class HotPlayListRequest {
    /** The config key of the hot playlists' address. */
    public static final ConfigKey URL = new ConfigKey("listen.player.hot_playlist_url");

    private final Context context;
    private final String source;
    private final String hash;
    private final int page;
    private String albumAudioId;
    private int type;

    /** source: where the list is asked for (null: nowhere named); page counts from 1. */
    public HotPlayListRequest(Context context, String source, String hash, int page) {
        this.context = context;
        this.source = source;
        this.hash = hash;
        this.page = page;
    }

    public void setAlbumAudioId(String albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    /** The kind of list asked for. */
    public void setType(int type) {
        this.type = type;
    }

    /** The playlists (a section that didn't load when the request failed) and the request's APM record. */
    public Pair<BillInfo.Section, ApmRecord> execute() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hash", hash == null ? "" : hash);
        params.put("album_audio_id", TextUtils.isEmpty(albumAudioId) ? "" : albumAudioId);
        params.put("type", type);
        params.put("page", page);
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        BillInfo.Section section = new BillInfo.Section();
        PanelConfigRequest request = new PanelConfigRequest(params, "GET", URL);
        try {
            NetworkManager.getInstance().execute(request, request);
        } catch (Exception e) {
            DebugLog.printException(e);
            return new Pair<>(section, new ApmRecord("network", e.getClass().getSimpleName()));
        }
        String body = request.getResponse();
        if (TextUtils.isEmpty(body)) {
            return new Pair<>(section, new ApmRecord("network", "empty"));
        }
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("status") != 1) {
                return new Pair<>(section, new ApmRecord("server", String.valueOf(json.optInt("error_code"))));
            }
            JSONObject data = json.optJSONObject("data");
            JSONArray info = data == null ? null : data.optJSONArray("info");
            section.songs = new ArrayList<>();
            for (int i = 0; info != null && i < info.length(); i++) {
                JSONObject item = info.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                AlbumSong special = new AlbumSong();
                special.setSpecialId(item.optInt("specialid"));
                special.setSuid(item.optLong("suid"));
                special.setSlid(item.optInt("slid"));
                special.setSpecialName(item.optString("specialname"));
                special.setSingerName(item.optString("singername"));
                special.setIntro(item.optString("intro"));
                special.setImgUrl(item.optString("imgurl"));
                special.setCoverUrl(item.optString("imgurl"));
                special.setGlobalCollectionId(item.optString("global_collection_id"));
                section.songs.add(special);
            }
            section.success = true;
        } catch (Exception e) {
            return new Pair<>(section, new ApmRecord("protocol", e.getClass().getSimpleName()));
        }
        return new Pair<>(section, new ApmRecord());
    }
}
