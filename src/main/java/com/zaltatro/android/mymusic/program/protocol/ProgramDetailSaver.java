package com.zaltatro.android.mymusic.program.protocol;

import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.entity.ProgramDetailResult;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Completes the followed programs that the page fetch listed with their details (name, cover,
 * chapter count, whether they are published), read for all of them in one request. A failed
 * request marks the result failed, so that no list without details is kept.
 */
public class ProgramDetailSaver {

    public static final ConfigKey URL = new ConfigKey("listen.program.detail_url");

    /**
     * The details of one program (album) from the same request: its name, cover, chapter count
     * and tag; null when the request fails or the program is unknown. Runs on the calling thread.
     */
    public com.zaltatro.framework.netmusic.bills.entity.SingerAlbum getAlbum(int albumId) {
        JSONObject json = null;
        try {
            JSONObject body = new JSONObject();
            body.put("album_ids", new JSONArray().put(albumId));
            json = ProgramRequest.post(URL, body);
        } catch (org.json.JSONException ignored) {
        }
        JSONArray data = json == null || json.optInt("status") != 1 ? null : json.optJSONArray("data");
        JSONObject item = data == null ? null : data.optJSONObject(0);
        if (item == null) {
            return null;
        }
        com.zaltatro.framework.netmusic.bills.entity.SingerAlbum album = new com.zaltatro.framework.netmusic.bills.entity.SingerAlbum();
        album.setAlbumId(item.optLong("album_id", albumId));
        album.setAlbumName(item.optString("album_name"));
        album.setImgUrl(item.optString("img_url"));
        album.setSongCount(item.optInt("chapter_count"));
        album.setSpecial_tag(item.optInt("special_tag"));
        return album;
    }

    public void save(ProgramDetailResult result) {
        if (result == null || !result.isSuccess() || result.getDataList().isEmpty()) {
            return;
        }
        List<LocalProgram> programs = result.getDataList();
        Map<Long, LocalProgram> byId = new HashMap<Long, LocalProgram>();
        JSONArray ids = new JSONArray();
        for (LocalProgram program : programs) {
            byId.put(program.getProgramId(), program);
            ids.put(program.getProgramId());
        }
        JSONObject json = null;
        try {
            JSONObject body = new JSONObject();
            body.put("album_ids", ids);
            json = ProgramRequest.post(URL, body);
        } catch (org.json.JSONException ignored) {
        }
        if (json == null || json.optInt("status") != 1) {
            result.setStatus(0);
            return;
        }
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            LocalProgram program = item == null ? null : byId.get(item.optLong("album_id"));
            if (program == null) {
                continue;
            }
            program.setAlbumName(item.optString("album_name", program.getAlbumName()));
            program.setImgUrl(item.optString("img_url", program.getImgUrl()));
            program.setSongCount(item.optInt("chapter_count", program.getSongCount()));
            program.setEnabled(item.optInt("is_publish", program.getEnabled()));
            program.setSpecial_tag(item.optInt("special_tag", program.getSpecial_tag()));
        }
    }
}
