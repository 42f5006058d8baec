/*
 * Requests a user's comment contribution info and returns it as an Observable. A Retrofit service
 * is built for the address that NetworkUtils.getKeyValuesOrDefault looks up under a configured
 * key, with a fixed fallback. The query carries app id, client version, time, mid, uuid, dfid and
 * the user id, signed by ApiParams.signDefault.
 */
package com.zaltatro.android.app.common.comment.request;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.share.entity.ShareCmtContributeResult;

import java.util.Map;

import rx.Observable;

/**
 * 贡献值
 */
public class ContributionApi {

    public rx.Observable<ShareCmtContributeResult> fetchContribution(long kugouId) {
        // A new Retrofit instance and service are built on every call.
        ContributionService contributionService = new Retrofit.Builder().b("ClipBoardCmd")
                .a(RxJavaCallAdapterFactory.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.COMMENT_CONTRIBUTION_URL, "http://m.comment.service.example/r/v1/contribution/info"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a()
                .b()
                .create(ContributionService.class);

        ApiParams apiParams = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", "" + kugouId);
        return contributionService.getContribution(apiParams.signDefault().getParams());

    }


    public interface ContributionService {
        @GET
        Observable<ShareCmtContributeResult> getContribution(@QueryMap Map<String, String> hashMap);
    }
}
