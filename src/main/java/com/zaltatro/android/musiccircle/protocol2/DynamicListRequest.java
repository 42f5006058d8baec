package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.environment.UserPrefs;

import java.util.Map;

/**
 * Fetches one page of the music circle's main feed synchronously: qryType is the direction of the
 * load (sent as opttype), fileId the dynamic the page starts from ("0" for the top), cursorId the
 * cursor of the list it belongs to. The answer is parsed like the other feeds
 * ({@link DynamicFeedProtocol}).
 */
public class DynamicListRequest {

    public DynamicInfoEntity request(int qryType, String fileId, long cursorId) {
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        params.put("area_code", String.valueOf(UserPrefs.getKey80Value()));
        params.put("opttype", qryType);
        params.put("start_fileid", fileId == null ? "0" : fileId);
        params.put("cursor", cursorId);
        params.put("module", "musiccircl");
        MusicZoneParams.appendSign(params, null);
        return DynamicInfoProtocol.fetch(DynamicListProtocol.LIST_URL, params, "DynamicListRequest");
    }
}
