package com.zaltatro.framework.netmusic.bills.protocol.parser;

import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a page of a singer's (or user's) programs, as the program list request answers it and as
 * the pages keep it cached: {"status":1,"data":{"total":n,"info":[{"albumid":..,"albumname":..}]}}.
 */
public class BillsResultParser {

    /**
     * Fills the result from the answer: success when the status is 1; the programs that carry an
     * id and a name, in order. rawJson keeps the answer so that it can be cached as it came.
     */
    public static void parse(String json, BillInfo.BillsResult result) {
        if (json == null || result == null) {
            return;
        }
        result.rawJson = json;
        try {
            JSONObject root = new JSONObject(json);
            result.success = root.optInt("status") == 1;
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            result.total = data.optInt("total");
            JSONArray info = data.optJSONArray("info");
            ArrayList<SingerProgram> programs = new ArrayList<SingerProgram>();
            for (int i = 0; info != null && i < info.length(); i++) {
                JSONObject item = info.optJSONObject(i);
                if (item == null || item.isNull("albumid") || item.isNull("albumname")) {
                    continue;
                }
                SingerProgram program = new SingerProgram();
                program.setAlbumId(item.optLong("albumid"));
                program.setAlbumName(item.optString("albumname"));
                program.setSingerName(item.optString("singername"));
                program.setSingerId(item.optInt("singerid"));
                program.setImgUrl(item.optString("img"));
                program.setIntro(item.optString("intro"));
                program.setPublishTime(item.optString("publish_time"));
                program.setSongCount(item.optInt("songcount"));
                program.setLabel(item.optString("label", null));
                program.setEnabled(item.optInt("enabled", 1));
                programs.add(program);
            }
            result.programs = programs;
        } catch (Exception e) {
            result.success = false;
        }
    }
}
