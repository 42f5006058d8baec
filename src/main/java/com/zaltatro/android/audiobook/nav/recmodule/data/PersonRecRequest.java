/*
 * Fetches one page of personal audiobook recommendations as an rx Observable. Each call to
 * fetchPage builds a new client with a Gson converter and reads the endpoint from configuration,
 * falling back to a built-in default. It then creates PersonRecApi and passes it a query map:
 * buildBaseParams plus user id, the requested page, a fixed page size of 50 and the token.
 * signCurrent is called after all of these are added and before getParams.
 */
package com.zaltatro.android.audiobook.nav.recmodule.data;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class PersonRecRequest {
    public static Observable<LBookPersonRecModel> fetchPage(int curPage) {
        return new t.a_2()
                .b("longAudio")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(
                        AppConstants.LBOOK_PERSONAL_RECOMMEND_URL, "https://longaudio.example/v1/album/personal_recommend")
                ).a().b().a(PersonRecApi.class)
                .getPersonRec(buildBaseParams()
                        .putUid("userid")
                        .putParamObject("page", curPage)
                        .putParamObject("page_size", 50)
                        .putToken("token")
                        .signCurrent()
                        .getParams());
    }

    /**
     * Every request's parameters start from this common set, and callers add their own entries to
     * the returned ApiParams.
     */
    public static ApiParams buildBaseParams() {
        return ApiParams.create().putCommonParams();
    }

    /**
     * The query map supplies every parameter of the request.
     */
    public interface PersonRecApi {
        @GET
        Observable<LBookPersonRecModel> getPersonRec(
                @QueryMap Map<String, String> params
        );
    }

}
