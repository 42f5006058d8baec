/*
 * Queries the comment service for a CmtMidDiversionResult describing a song in a module and
 * returns it as an Observable. The API is built, the query parameters are assembled and signed in
 * a single chain, and one GET is sent with them.
 */
package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

public class MidDiversionProtocol {

    public rx.Observable<CmtMidDiversionResult> queryMidDiversion(String moduleCode, String hash, String mixSongId) {
        MidDiversionApi api = new c.t.a_2()
                                    .b("COMMENT")
                                    .a(retrofit2.converter.gson.GsonConverterFactory.create())
                                    .a(c.a.a.i.a())
                                    .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.COMMENT_MID_AD_URL, "http://m.comment.service.example/r/v1/general/putin/midad"))
                                    .a().b().a(MidDiversionApi.class);

        // dfid is read once so the emptiness check and the sent value agree; a null or empty dfid
        // is sent as "-".
        String dfid = PreferenceManager2.getInstance().getDfid();
        // The user id comes from the logged-in user, hash and mixSongId pass through as given, and
        // signing happens after every parameter is in place.
        return api.requestMidDiversion(ApiParams.create().putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"clienttoken"})
                .putMid("mid")
                .putParam("code", moduleCode)
                .putParam("hash", hash)
                .putParam("mixsongid", mixSongId)
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", TextUtils.isEmpty(dfid) ? "-" : dfid)
                .signDefault().getParams());
    }

    interface MidDiversionApi {

        @retrofit2.http.GET
        rx.Observable<CmtMidDiversionResult> requestMidDiversion(@retrofit2.http.QueryMap Map<String, String> requestParams);
    }
}
