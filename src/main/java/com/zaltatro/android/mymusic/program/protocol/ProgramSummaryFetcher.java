package com.zaltatro.android.mymusic.program.protocol;

import com.zaltatro.android.mymusic.program.entity.ProgramPageResult;
import com.zaltatro.common.config.ConfigKey;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Asks the server how many programs the user follows; the count is the version that tells the
 * sync whether the list on the device is current.
 */
public class ProgramSummaryFetcher {

    public static final ConfigKey URL = new ConfigKey("listen.program.follow_summary_url");

    /** A failed request gives a result whose status is 0. */
    public ProgramPageResult fetch() {
        ProgramPageResult result = new ProgramPageResult();
        JSONObject json = ProgramRequest.get(URL, new Hashtable<String, Object>());
        if (json == null || json.optInt("status") != 1) {
            return result;
        }
        JSONObject data = json.optJSONObject("data");
        result.setTotal(data == null ? 0 : data.optInt("total"));
        result.setTimestamp(json.optLong("timestamp", System.currentTimeMillis() / 1000));
        result.setStatus(1);
        return result;
    }
}
