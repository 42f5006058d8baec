/*
 * Builds request Observables for category recommendations and wraps the local recommendation cache
 * as Observables. Each network method builds a fresh CategoryRecApi with a Gson converter and an
 * interceptor bound to its own endpoint address. It then fills an ApiParams with tag_id and
 * channel, plus user fields when a valid user exists, signs it and passes the parameters to the
 * matching interface method. The two loadCached methods emit a cached entity, flagged as cache,
 * only when the cache reports it fresh, and then complete.
 */
package com.zaltatro.android.audiobook.categoryRec.data;

import c.a.a.i;
import retrofit2.converter.gson.GsonConverterFactory;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.api.ApiHeaders;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.categoryRec.CategoryUtils;
import com.zaltatro.android.audiobook.categoryRec.entity.BookCatrgoricalRecEntity;
import com.zaltatro.android.audiobook.categoryRec.entity.BookPartitionRecEntity;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * 请求api结果数据操作
 */
public class CategoryRecApiClient {

    /**
     * Unlike the other two fetches, this one starts from createRequestBuilder, which adds only the
     * common parameters. It signs with signCurrent and sends no header map.
     */
    public static Observable<AudioBookVipAdData> fetchVipAd(String tagId, int channel) {
        CategoryRecApi api = new t.a_2()
                .b("lbook_category")
                .a(GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.createInterceptor(AppConstants.LBOOK_TAG_BANNER_URL, "https://longaudio.audioapp.example/v1/tag/banner"))
                .a()
                .b()
                .a(CategoryRecApi.class);

        ApiParams requestBuilder = createRequestBuilder();
        // User fields are added only when UserPrefs reports a valid user. Otherwise the request
        // carries tag_id, channel and the base parameters.
        if(UserPrefs.hasValidUser()){
            requestBuilder.putUid("userid");
            requestBuilder.putToken(new String[]{"token"});
        }
        requestBuilder.putParam("tag_id", tagId);
        requestBuilder.putParamObject("channel", channel);
        return api.fetchVipAd(requestBuilder.signCurrent().getParams());
    }


    /**
     * Reads the cache synchronously when subscribed. The cache key comes from
     * CategoryUtils.appendIndexSuffix(tagId, channel), so it depends on both the tag and the
     * channel.
     */
    public static Observable<s<BookPartitionRecEntity>> loadCachedPartitions(final String tagId, final int channel) {
        return Observable.create(new Observable.OnSubscribe<s<BookPartitionRecEntity>>() {
            @Override
            public void call(Subscriber<? super s<BookPartitionRecEntity>> subscriber) {
                BookRecCache cache = new BookRecCache();
                BookPartitionRecEntity cacheEntity = cache.getPartitionRec(
                        CategoryUtils.appendIndexSuffix(tagId, channel));
                // When the entry is not fresh, nothing is emitted and subscribers see only
                // onCompleted. setCache(true) flags the emitted entity as coming from the cache.
                if (cache.isPartitionRecFresh(cacheEntity)) {
                    cacheEntity.setCache(true);
                    subscriber.onNext(s.a(cacheEntity));
                }

                subscriber.onCompleted();
            }
        });
    }

    /**
     * The base parameters come from AudioBookApi.userParams(), not createRequestBuilder.
     */
    public static Observable<s<BookPartitionRecEntity>> fetchPartitions(String tagId, int channel) {
        CategoryRecApi api = new t.a_2()
                .b("lbook_category")
                .a(GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.createInterceptor(AppConstants.LBOOK_TAG_PARTITION_URL, "http://openapi.audioapp.example/longaudio/v1/tag/partition"))
                .a()
                .b()
                .a(CategoryRecApi.class);

        ApiParams requestBuilder = AudioBookApi.userParams();
        if(UserPrefs.hasValidUser()){
            requestBuilder.putUid("userid");
            requestBuilder.putToken(new String[]{"token"});
        }
        requestBuilder.putParam("tag_id", tagId);
        requestBuilder.putParamObject("channel", channel);

        // The headers and the signing message both come from ApiHeaders.albumAppConfig, so
        // changing that config changes both together.
        return api.fetchPartitions(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), requestBuilder
                .signWrapped(ApiHeaders.albumAppConfig.getMessage())
                .getParams());
    }


    /**
     * Follows the same pattern as loadCachedPartitions, but reads the category recommendation
     * entry and checks it with isCategoryRecFresh.
     */
    public static Observable<s<BookCatrgoricalRecEntity>> loadCachedCategoricals(final String tagId, final int channel) {
        return Observable.create(new Observable.OnSubscribe<s<BookCatrgoricalRecEntity>>() {

            @Override
            public void call(Subscriber<? super s<BookCatrgoricalRecEntity>> subscriber) {
                //书籍的分类列表推荐
                BookRecCache cache = new BookRecCache();
                BookCatrgoricalRecEntity categoricalEntity = cache.getCategoryRec(
                        CategoryUtils.appendIndexSuffix(tagId, channel));
                if (cache.isCategoryRecFresh(categoricalEntity)) {
                    categoricalEntity.setCache(true);
                    subscriber.onNext(s.a(categoricalEntity));
                }

                subscriber.onCompleted();
            }
        });
    }

    /**
     * Builds the request the same way as fetchPartitions; only the endpoint address and the
     * response type differ.
     */
    public static Observable<s<BookCatrgoricalRecEntity>> fetchRecommendedCategoricals(String tagId, int channel) {
        CategoryRecApi api = new t.a_2()
                .b("lbook_category")
                .a(GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.createInterceptor(AppConstants.LBOOK_TAG_RECOMMEND_URL, "http://openapi.audioapp.example/longaudio/v1/tag/recommend"))
                .a()
                .b()
                .a(CategoryRecApi.class);

        ApiParams requestBuilder = AudioBookApi.userParams();
        if(UserPrefs.hasValidUser()){
            requestBuilder.putUid("userid");
            requestBuilder.putToken(new String[]{"token"});
        }
        requestBuilder.putParam("tag_id", tagId);
        requestBuilder.putParamObject("channel", channel);
        return api.fetchRecommendedCategoricals(
                ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig),
                requestBuilder
                        .signWrapped(ApiHeaders.albumAppConfig.getMessage())
                        .getParams());
    }


    /**
     * Supplies the base parameter set used by fetchVipAd: a new ApiParams with the common
     * parameters added.
     */
    public static ApiParams createRequestBuilder() {
        return ApiParams.create().putCommonParams();
    }
}
