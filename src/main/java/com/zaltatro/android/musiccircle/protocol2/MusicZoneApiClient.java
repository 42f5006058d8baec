/*
 * Sends a comment action as a form POST and returns the parsed reply as an rx Observable of
 * CommonEntity. submitCommentAction builds a Retrofit service for MusicZoneService on each call,
 * signs the request with the current time, and merges fixed user and client fields with the
 * caller's values.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiccircle.Utils.DynamicInfoParser;
import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

import java.util.Map;

public class MusicZoneApiClient {

    interface MusicZoneService {

        @retrofit2.http.POST
        rx.Observable<CommonEntity> postForm(@retrofit2.http.Body Map<String, String> form);

    }


    public rx.Observable<CommonEntity> submitCommentAction(Map<String, String> params) {

        // A new service is built on every call, and the Gson converter turns the reply JSON into
        // CommonEntity.
        MusicZoneService service = new c.t.a_2()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(ConfigManager.getInstance().getValue(AppConstants.COMMENT_ACTION_URL))
                .a(c.a.a.i.a())
                .b("musiczone")
                .a()
                .b()
                .a(MusicZoneService.class);

        // timeStamp, in seconds, is used both for the signature and as clienttime, so the two
        // always agree.
        long timeStamp = System.currentTimeMillis() / 1000;
        String sign = DynamicInfoParser.buildSignedParams(timeStamp);

        // The values for t_uid, fid, cmt_id, hash, bid, s, dreturnserver, cmtdreturnserver and
        // code are copied from params as they are, whether or not each key is present.
        ApiParams apiParams = ApiParams.create()
                .putParam("uid", String.valueOf(UserPrefs.getValidUserId()))
                .putMid("mid")
                .putParam("t_uid", params.get("t_uid"))
                .putParam("token", UserPrefs.getLoginAccountName())
                .putParam("clienttime", String.valueOf(timeStamp))
                .putClientVer(new String[]{"clientver"})
                .putAppId(new String[]{"appid"})
                .putParam("key", sign)
                .putParam("fid", params.get("fid"))
                .putParam("cmt_id", params.get("cmt_id"))
                .putParam("hash", params.get("hash"))
                .putParam("bid", params.get("bid"))
                .putParam("s", params.get("s"))
                .putParam("dreturnserver", params.get("dreturnserver"))
                .putParam("cmtdreturnserver", params.get("cmtdreturnserver"))
                .putParam("code", params.get("code"));

        // An empty or missing uniq_key is left out, unlike the other caller values, which are
        // always passed on.
        if (!TextUtils.isEmpty(params.get("uniq_key"))) {
            apiParams.putParam("uniq_key", params.get("uniq_key"));
        }

        return service.postForm(apiParams.getParams());

    }
}
