/*
 * Declares three GET endpoints that return rx Observables: a VIP ad fetch that takes only query
 * parameters, and partition and categorical recommendation fetches that also take a header map.
 * None of the @GET annotations names a path. CategoryRecApiClient gives each call its address
 * through an interceptor built from a URL constant and a literal address.
 */
package com.zaltatro.android.audiobook.categoryRec.data;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import c.s;

import com.zaltatro.android.audiobook.categoryRec.entity.BookCatrgoricalRecEntity;
import com.zaltatro.android.audiobook.categoryRec.entity.BookPartitionRecEntity;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;

import java.util.Map;

import rx.Observable;

/**
 * 请求参数信息集合
 */

public interface CategoryRecApi {


    @GET
    Observable<AudioBookVipAdData> fetchVipAd(@QueryMap Map<String, String> options);

    /**
     * The partition and categorical fetches wrap their entity in s<...>, while fetchVipAd emits
     * AudioBookVipAdData directly.
     */
    @GET
    Observable<s<BookPartitionRecEntity>> fetchPartitions(@HeaderMap Map<String, String> headers,
                                                                   @QueryMap Map<String, String> options);


    @GET
    Observable<s<BookCatrgoricalRecEntity>> fetchRecommendedCategoricals(@HeaderMap Map<String, String> headers,
                                                        @QueryMap Map<String, String> options);
}
