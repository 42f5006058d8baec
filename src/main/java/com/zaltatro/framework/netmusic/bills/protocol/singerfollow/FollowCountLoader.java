package com.zaltatro.framework.netmusic.bills.protocol.singerfollow;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;

import org.json.JSONObject;

/**
 * Asks how many users follow a singer. The answer is {"status":1,"data":{"count":123}}; a failed
 * request gives status 0 and no data.
 */
public class FollowCountLoader {
    static final ConfigKey KEY_URL = new ConfigKey("focus_singer_count_url");
    static final String DEFAULT_URL = "https://singer.musicapp.example/v1/follow/count";

    public FollowCountLoader(Context context) {
        // The request needs nothing of the context; callers hand it in as they do to FollowSinger.
    }

    /** Blocks on the network: call it off the main thread. */
    public FollowCountResult loadFollowCount(long singerId) {
        FollowCountResult result = new FollowCountResult();
        JSONObject json = new SingerFollowRequest(singerId, KEY_URL, DEFAULT_URL, "FocusSingerCount").send();
        if (json != null) {
            result.setStatus(json.optInt("status"));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                FollowCountResult.Data count = new FollowCountResult.Data();
                count.setCount(data.optInt("count"));
                result.setData(count);
            }
        }
        return result;
    }
}
