package com.zaltatro.android.mymusic.program.protocol;

import com.zaltatro.android.mymusic.program.entity.FavProgramResponse;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/** Follows a program for the signed-in user on the server. */
public class ProgramFavOperation {

    public static final ConfigKey URL = new ConfigKey("listen.program.follow_add_url");

    /** The response carries the program; its status is 0 when the request failed. */
    public FavProgramResponse follow(LocalProgram program) {
        FavProgramResponse response = new FavProgramResponse();
        response.setProgram(program);
        JSONObject json = null;
        try {
            JSONObject body = new JSONObject();
            body.put("album_id", program.getProgramId());
            body.put("album_name", program.getAlbumName());
            json = ProgramRequest.post(URL, body);
        } catch (JSONException ignored) {
        }
        response.setStatus(json == null ? 0 : json.optInt("status"));
        return response;
    }
}
