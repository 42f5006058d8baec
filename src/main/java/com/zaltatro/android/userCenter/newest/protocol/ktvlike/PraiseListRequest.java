/*
 * Fetches one page of praise entries for an opus. fetchPraiseList assembles a PraiseListApi
 * through a builder chain that registers a Gson converter, packs the paging arguments into a query
 * map, and returns whatever getPraiseList gives back for that map.
 */
package com.zaltatro.android.userCenter.newest.protocol.ktvlike;

import c.a.a.i;
import c.b_2;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

public class PraiseListRequest {

    /**
     * A new PraiseListApi is built on every call, so nothing is reused between pages. The pageNum
     * argument is sent under the key pageSize.
     */
    public b_2<KtvLikeResponse> fetchPraiseList(long opusId, int pageNum, long cursorTime) {
        PraiseListApi api = new t.a_2()
                .b("KTV_LIKE")
                .a(NetworkUtils.buildUrl(AppConstants.KTV_PRAISE_LIST_URL, "http://ktv.example/sing7/json/v2/cdn/opus/praiseList"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a()
                .b().a(PraiseListApi.class);
        ApiParams urlParams = ApiParams.create()
                .putParamObject("opusId", opusId)
                .putParamObject("pageSize", pageNum);
        // A cursorTime of zero or less leaves lastTime out of the query entirely.
        if(cursorTime > 0){
            urlParams.putParamObject("lastTime",cursorTime);
        }
        // The request takes flat string pairs built by buildPluginParams, which @QueryMap adds to
        // the request as query parameters.
        Map<String, String> pluginParam = urlParams.buildPluginParams();
        return api.getPraiseList(pluginParam);
    }

    public interface PraiseListApi {
        @GET
        b_2<KtvLikeResponse> getPraiseList(@QueryMap Map<String, String> params);
    }
}
