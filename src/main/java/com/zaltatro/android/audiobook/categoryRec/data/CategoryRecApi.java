package com.zaltatro.android.audiobook.categoryRec.data;

import c.c.f_2;
import c.c.j;
import c.c.u;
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


    /**
     * Option maps are the signed parameter maps built in CategoryRecApiClient. Only fetchVipAd
     * takes no header map.
     */
    @f_2
    Observable<AudioBookVipAdData> fetchVipAd(@u Map<String, String> options);

    @f_2
    Observable<s<BookPartitionRecEntity>> fetchPartitions(@j Map<String, String> headers,
                                                                   @u Map<String, String> options);


    @f_2
    Observable<s<BookCatrgoricalRecEntity>> fetchRecommendedCategoricals(@j Map<String, String> headers,
                                                        @u Map<String, String> options);
}
