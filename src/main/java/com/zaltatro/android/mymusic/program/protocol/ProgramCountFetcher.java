package com.zaltatro.android.mymusic.program.protocol;

import com.zaltatro.android.mymusic.program.entity.ProgramEntity;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONObject;

import java.util.Hashtable;

/** Asks the followed-programs service how many users follow one program (album). */
public class ProgramCountFetcher {

    public static final ConfigKey URL = new ConfigKey("listen.program.follow_count_url");

    /** A failed request gives an entity whose status is 0. */
    public ProgramEntity fetch(int albumId) {
        ProgramEntity program = new ProgramEntity();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("album_id", albumId);
        JSONObject json = ProgramRequest.get(URL, params);
        if (json == null || json.optInt("status") != 1) {
            return program;
        }
        JSONObject data = json.optJSONObject("data");
        program.billId = data == null ? 0 : data.optLong("count");
        program.status = 1;
        return program;
    }
}
