package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;

import java.util.Map;

/**
 * Fetches one page of the comment feed (the moments made of comments on songs) synchronously.
 * sortType picks the order (sent as sort; 2 is requested without a cursor by its callers), cursor
 * and ext are what the previous page returned, startTime (seconds) pins the feed to the moment the
 * list was opened. The answer is parsed like the other feeds ({@link DynamicFeedProtocol}); a
 * failed request yields an empty entity carrying the APM record.
 */
public class DynamicInfoProtocol {

    static final String COMMENT_FEED_URL = "http://feedservice.example/v4/feeds/cmt";

    public DynamicInfoEntity requestDynamicInfo(int sortType, long cursor, int pageIndex, String ext, long startTime) {
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        params.put("area_code", String.valueOf(UserPrefs.getKey80Value()));
        params.put("sort", sortType);
        params.put("cursor", cursor);
        params.put("page", pageIndex);
        params.put("start_time", startTime);
        if (ext != null) {
            params.put("ext", ext);
        }
        MusicZoneParams.appendSign(params, null);
        return fetch(COMMENT_FEED_URL, params, "DynamicInfoProtocol");
    }

    /** Posts the parameters to url and parses the answer as a feed page. */
    static DynamicInfoEntity fetch(String url, Map<String, Object> params, String tag) {
        DynamicInfoEntity result = new DynamicInfoEntity();
        int httpCode = 0;
        try {
            c.s<okhttp3.ResponseBody> response = MusicZoneHttp.post(new String[]{url}, params, tag).a();
            httpCode = response.a();
            String body = response.d() == null ? null : response.d().string();
            DynamicFeedProtocol.DynamicInfoCallback parser = new DynamicFeedProtocol().createCallback();
            parser.responseText = body;
            parser.onFeedLoaded(result);
        } catch (Exception e) {
            int netCode = ExceptionCodeUtil.getErrorCode(e);
            ApmRecord record = ApmErrorParser.create(netCode, e.getMessage());
            record.setErrorCode(String.valueOf(netCode));
            record.setHttpCode(httpCode);
            record.setMessage(e.getMessage());
            result.netApmData = record;
        }
        return result;
    }
}
