/*
 * Declares Retrofit requests for audiobook content: categories, recommendation pages, tags, anchor
 * and singer details, rankings, similar programs, ads and album fees. All but uploadBookAd are GET
 * calls whose parameters are sent as a query string from a map, and many also take a header map
 * applied to that single call. Each RxJava Observable sends its request when subscribed, not when
 * the method is called; getSingerInfo instead returns c.b_2. Several recommendation responses are
 * wrapped in c.s, while BookRecCache stores the unwrapped entity types such as
 * AudioRecVipDataEntity and RadioTabMainEntity. The single POST, uploadBookAd, sends a JSON
 * RequestBody with an explicit content-type header.
 */
package com.zaltatro.android.audiobook.api;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Body;
import retrofit2.Response;
import retrofit2.Call;

import com.zaltatro.android.app.minelist.ProgramAnchorEntity;
import com.zaltatro.android.audiobook.entity.AduioGuessLikeDataBean;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.entity.AudioBookAdEntity;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.AudioListenInfo;
import com.zaltatro.android.audiobook.entity.AudioListenUpdateEntity;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.AudiobookCategoryModel;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.entity.ProgramRankResponse;
import com.zaltatro.android.audiobook.entity.ProgramSingerInfoModel;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.entity.RadioTabMainEntity;
import com.zaltatro.android.audiobook.rec.entity.SimilarProgramBean;

import okhttp3.RequestBody;

import java.util.Map;

import rx.Observable;

/**
 * @Description 听书
 */
public interface AudioBookService {

    /**
     * Takes only query parameters, with no per-call headers, unlike the category and
     * recommendation requests.
     */
    @GET
    Observable<AudioListenUpdateEntity> getListenUpdate(@QueryMap Map<String, String> params);

    /**
     * 获取分类
     */
    @GET
    Observable<AudiobookCategoryModel> getBookCategory(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    /**
     * Query-only request; how the response is decoded into AudioListenInfo depends on the
     * converter Retrofit was built with.
     */
    @GET
    Observable<AudioListenInfo> getBasicEntity(@QueryMap Map<String, String> params);

    /**
     * 获取主播详情
     */
    @GET
    c.b_2<ProgramSingerInfoModel> getSingerInfo(@QueryMap Map<String, String> map);

    // 获取有声精品-推荐
    @GET
    Observable<c.s<AudioRecVipDataEntity>> getVipRec(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    // 分类推荐
    @GET
    Observable<c.s<AudioFreeClassifyRecEntity>> getClassifyRec(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);


    /**
     * 获取主播信息
     */
    @GET
    Observable<ProgramAnchorEntity> getAnchorInfo(@QueryMap Map<String, String> map);

    /**
     * 分区推荐接口
     */
    @GET
    Observable<c.s<AudiobookRecPartionsModel>> getPartitionsRecPage(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    /**
     * 获取基础分类接口
     */
    @GET
    Observable<AudiobookCategoryModel> getCategoryModel(
            @HeaderMap Map<String, String> map,
            @QueryMap Map<String, String> m2);

    /**
     * 获取标签
     */
    @GET
    Observable<c.s<ProgramTagsModel>> getProgramTags(@QueryMap Map<String, String> map);

    // 获取推荐标签
    @GET
    Observable<AudioVipTagsRecommendEntity> getVipTagsRec(@QueryMap Map<String, String> params);

    // 乐库推荐
    @GET
    Observable<c.s<AudioBookYuekuRecommendEntity>> getBookDiscoveryRec(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    /**
     * 获取当前节目的同类相似节目接口
     */
    @GET
    Observable<SimilarProgramBean> getSimilarPrograms(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    /**
     * 获取当前专辑应付多少酷币
     */
    @GET
    Observable<ProgramAlbumFeeModel> getAlbumFee(@QueryMap Map<String, String> params);

    // 获取 有声书会员页 广告
    @GET
    Observable<AudioBookVipAdData> getVipAd(@QueryMap Map<String, String> params);

    /**
     * Shares its return type and its header-plus-query shape with getBookCategory and
     * getCategoryModel; the declarations here do not tell the three apart beyond their names.
     */
    @GET
    Observable<AudiobookCategoryModel> getCategoryList(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);


    /**
     * Returns the tag list entity directly, while getVipTagsRec returns the recommendation variant
     * AudioVipTagsRecommendEntity; both are query-only.
     */
    @GET
    Observable<AudioVipTagsEntity> getVipTags(@QueryMap Map<String, String> params);

    /**
     * 获取听听分区推荐
     */
    @GET
    Observable<c.s<AudioBookTingTabRecEntitiy>> getTingTabRecPage(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    /**
     * 有声读物-有声读物tab-AI朗读电台
     */
    @GET
    Observable<AudioBookAIReadRadioModel> getAIReadRadio(@QueryMap Map<String, String> params);

    /**
     * 顶部 tab rec
     */
    @GET
    Observable<c.s<RadioTabMainEntity>> getRadioTabMain(@QueryMap Map<String, String> params);

    /**
     * 有声精品-榜单
     */
    @GET
    Observable<c.s<AudioRecVipDataEntity>> getVipRecListPage(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    /**
     * 获取节目/专辑排行榜接口
     */
    @GET
    Observable<ProgramRankResponse> getProgramRank(@QueryMap Map<String, String> headers);

    /**
     * 猜你喜欢页面-分页数据
     */
    @GET
    Observable<AduioGuessLikeDataBean> getGuessLikePage(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> params);

    /**
     * 上报广告位信息（金刚位 上报）
     */
    @POST
    @Headers({"Content-Type:application/json; charset=UTF-8"})
    Observable<AudioBookAdEntity> uploadBookAd(
            @QueryMap Map<String, String> headers,
            @Body RequestBody body);
}
