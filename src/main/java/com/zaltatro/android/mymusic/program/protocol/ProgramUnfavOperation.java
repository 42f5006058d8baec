package com.zaltatro.android.mymusic.program.protocol;

import com.zaltatro.android.mymusic.program.entity.FavProgramResponse;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** Stops following programs for the signed-in user on the server. */
public class ProgramUnfavOperation {

    public static final ConfigKey URL = new ConfigKey("listen.program.follow_del_url");

    public FavProgramResponse unfollow(LocalProgram program) {
        return unfollowAll(Collections.singletonList(program));
    }

    /** The response carries the programs; its status is 0 when the request failed or none was given. */
    public FavProgramResponse unfollowAll(List<LocalProgram> programs) {
        FavProgramResponse response = new FavProgramResponse();
        response.setPrograms(programs);
        if (programs == null || programs.isEmpty()) {
            return response;
        }
        JSONObject json = null;
        try {
            JSONArray ids = new JSONArray();
            for (LocalProgram program : programs) {
                ids.put(program.getProgramId());
            }
            JSONObject body = new JSONObject();
            body.put("album_ids", ids);
            json = ProgramRequest.post(URL, body);
        } catch (JSONException ignored) {
        }
        response.setStatus(json == null ? 0 : json.optInt("status"));
        return response;
    }
}
