package com.zaltatro.framework.netmusic.bills.protocol.singerfollow;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;

import org.json.JSONObject;

/**
 * Asks whether the signed-in user follows a singer. The answer is
 * {"status":1,"data":{"is_follow":1}}; a failed request gives status 0, not followed.
 */
public class FollowStateChecker {
    static final ConfigKey KEY_URL = new ConfigKey("focus_singer_state_url");
    static final String DEFAULT_URL = "https://singer.musicapp.example/v1/follow/state";

    public FollowStateChecker(Context context) {
        // The request needs nothing of the context; callers hand it in as they do to FollowSinger.
    }

    /** Blocks on the network: call it off the main thread. */
    public FollowStateResult checkFollowState(long singerId) {
        FollowStateResult result = new FollowStateResult();
        JSONObject json = new SingerFollowRequest(singerId, KEY_URL, DEFAULT_URL, "FocusSingerState").send();
        if (json != null) {
            result.setStatus(json.optInt("status"));
            JSONObject data = json.optJSONObject("data");
            result.setFollowed(data != null && data.optInt("is_follow") == 1);
        }
        return result;
    }
}
