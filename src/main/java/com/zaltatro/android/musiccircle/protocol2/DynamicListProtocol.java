package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.environment.UserPrefs;

import java.util.Map;

/**
 * Fetches one page of the user's moments list synchronously: loadMore is the load type (sent as
 * opttype), ext the cursor that the previous page returned, count how many rows the list already
 * shows (sent as offset). The answer is parsed like the other feeds ({@link DynamicFeedProtocol}).
 */
public class DynamicListProtocol {

    static final String LIST_URL = "http://feedservice.example/v4/feeds/index";

    public DynamicInfoEntity request(int loadMore, String ext, int count) {
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        params.put("area_code", String.valueOf(UserPrefs.getKey80Value()));
        params.put("opttype", loadMore);
        params.put("offset", count);
        if (ext != null) {
            params.put("ext", ext);
        }
        MusicZoneParams.appendSign(params, null);
        return DynamicInfoProtocol.fetch(LIST_URL, params, "DynamicListProtocol");
    }
}
