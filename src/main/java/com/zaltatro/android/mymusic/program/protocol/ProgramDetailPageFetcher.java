package com.zaltatro.android.mymusic.program.protocol;

import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.entity.ProgramDetailResult;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads one page of the programs that the user follows: each program's id and when it was
 * followed, and the number of programs in all. ProgramDetailSaver completes their details.
 */
public class ProgramDetailPageFetcher {

    public static final ConfigKey URL = new ConfigKey("listen.program.follow_list_url");

    /** page counts from 1; a failed request gives a result whose status is 0. */
    public ProgramDetailResult fetchPage(int page, int pageSize) {
        ProgramDetailResult result = new ProgramDetailResult();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("page", page);
        params.put("pagesize", pageSize);
        JSONObject json = ProgramRequest.get(URL, params);
        if (json == null || json.optInt("status") != 1) {
            return result;
        }
        JSONObject data = json.optJSONObject("data");
        List<LocalProgram> programs = new ArrayList<LocalProgram>();
        JSONArray info = data == null ? null : data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.optJSONObject(i);
            if (item == null || item.optLong("album_id") <= 0) {
                continue;
            }
            LocalProgram program = new LocalProgram();
            program.setAlbumId(item.optLong("album_id"));
            program.setAlbumName(item.optString("album_name", null));
            program.setSequence(item.optLong("collect_time"));
            programs.add(program);
        }
        result.setTotalCount(data == null ? 0 : data.optInt("total"));
        result.setDataList(programs);
        result.setStatus(1);
        return result;
    }
}
