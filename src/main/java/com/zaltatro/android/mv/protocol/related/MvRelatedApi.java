/*
 * Declares one POST request for related MVs, taking headers, query parameters and a request body
 * from the caller and giving back a bean list wrapped in CommonAdResponse.
 */
package com.zaltatro.android.mv.protocol.related;

import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.ads.net.response.CommonAdResponse;

import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

public interface MvRelatedApi {
    @POST
    c.b_2<CommonAdResponse<List<MvRelatedBean>>> fetchRelated(@HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> params,
            @retrofit2.http.Body RequestBody body);
}
