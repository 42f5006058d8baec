/*
 * Retrofit endpoint declarations for the ad services. The POST methods take the signed query map
 * from buildParams and a JSON body. The play-page lookup is a GET whose already signed query map
 * is the whole request. No method declares a relative path.
 */
package com.zaltatro.android.ads.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.api.comment.CommentAdList;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.cpm.model.MobileWindowResult;

import okhttp3.RequestBody;

import java.util.Map;

public interface AdRetrofitApi {
    /**
     * 请求评论区广告
     */
    @POST
    c.b_2<CommonAdResponse<CommentAdList>> requestCommentAds(@QueryMap Map<String, Object> rawParams, @retrofit2.http.Body RequestBody body);

    /**
     * 请求听页banner广告
     */
    @POST
    c.b_2<CommonAdResponse<AdTimelineList>> requestTingBanners(@QueryMap Map<String, Object> rawParams, @retrofit2.http.Body RequestBody requestBody);


    /**
     * Reports a click or an exposure; AdService picks the address from the metric.
     */
    @POST
    c.b_2<CommonAdResponse<String>> requestStatistics(@QueryMap Map<String, Object> rawParams, @retrofit2.http.Body RequestBody requestBody);

    /**
     * 获取播放页广告
     */
    @GET
    c.b_2<CommonAdResponse<CommentADForPlayPage>> requestCommentAdForPlayPageGet(@QueryMap Map<String, String> rawParams);


    /**
     * Fetches play-page banners; the body carries the caller's own ads under own_ads.
     */
    @POST
    c.b_2<CommonAdResponse<PlayerBannerResult>> requestPlayerBannerPost(@QueryMap Map<String, Object> rawParams, @retrofit2.http.Body RequestBody requestBody);

    /**
     * 请求弹窗广告
     */
    @POST
    c.b_2<CommonAdResponse<MobileWindowResult>> requestMobileWindowPost(@QueryMap Map<String, Object> rawParams, @retrofit2.http.Body RequestBody requestBody);

}
