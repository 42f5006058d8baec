package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.environment.UserPrefs;

import java.util.Map;

/**
 * Fetches the recommended moments for the user's feed synchronously. The answer is parsed like the
 * other feeds ({@link DynamicFeedProtocol}); a failed request yields an empty entity carrying the
 * APM record.
 */
public class RecommendFeedRequest {

    static final String RECOMMEND_FEED_URL = "http://feedservice.example/v4/feeds/recommend";

    public DynamicInfoEntity requestFeed() {
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        params.put("area_code", String.valueOf(UserPrefs.getKey80Value()));
        MusicZoneParams.appendSign(params, null);
        return DynamicInfoProtocol.fetch(RECOMMEND_FEED_URL, params, "RecommendFeedRequest");
    }
}
