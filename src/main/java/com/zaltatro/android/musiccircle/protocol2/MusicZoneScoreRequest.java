/*
 * Submits a score operation for a circle and returns a DynamicInfoEntity. submitScore gathers user
 * and score fields into a parameter map, applies MusicZoneHttp.APP_KEY to it through
 * MusicZoneParams, and sends it with MusicZoneHttp. The reply body passes through
 * MusicCircleHelper.fixJsonErrorCode and is then parsed into the entity by a DynamicFeedProtocol
 * callback. When an exception occurs, the entity carries an ApmRecord in netApmData instead.
 */
package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;

import java.util.Map;

public class MusicZoneScoreRequest {
    public DynamicInfoEntity submitScore(long circleId, int scoreOpt, long value, int page, String ext) {
        Map params = MusicZoneParams.createParams();
        // userid and ext are stored as strings and the other fields as boxed numbers. A null ext
        // becomes the string "null".
        params.put("userid", UserPrefs.getValidUserId3() + "");
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("circle_id", circleId);
        params.put("score_opt", scoreOpt);
        params.put("value", value);
        params.put("page", page);
        params.put("ext", ext + "");
        // Runs after every field has been put into the map, so it sees all of them.
        MusicZoneParams.applyParams(params, MusicZoneHttp.APP_KEY);
        String[] circleHomepageUrl = new String[]{"https://circle.musicapp.example/v1/circle/homepage"};
        DynamicInfoEntity dynamicInfoEntity = new DynamicInfoEntity();
        // This value stays 0 in the APM record if the failure happens before the assignment in the
        // try block.
        int httpCode = 0;
        try {
            c.s<okhttp3.ResponseBody> apiResponse = MusicZoneHttp.createCall(circleHomepageUrl, params, MusicZoneHttp.APP_KEY, MusicZoneScoreRequest.this.getClass().getSimpleName()).a();
            httpCode = apiResponse.a();
            String body = apiResponse.d().string();
            DynamicFeedProtocol.DynamicInfoCallback callback = new DynamicFeedProtocol().createCallback();
            callback.responseText = MusicCircleHelper.fixJsonErrorCode(body);
            callback.onFeedLoaded(dynamicInfoEntity);
        } catch (Exception e) {
            // failed requests carry their error details as APM data
            int httpErrorCode = ExceptionCodeUtil.getErrorCode(e);
            ApmRecord apmRecord = ApmErrorParser.create(httpErrorCode, e.getMessage());
            apmRecord.setErrorCode(String.valueOf(httpErrorCode));
            apmRecord.setHttpCode(httpCode);
            apmRecord.setErrorMessage(e.getMessage());
            dynamicInfoEntity.netApmData = apmRecord;
        }
        // The same entity is returned on success and on failure. netApmData is set only in the
        // catch branch.
        return dynamicInfoEntity;
    }


}
